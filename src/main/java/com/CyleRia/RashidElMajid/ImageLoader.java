package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Queue, cache and handler are shared with LoaderRunnable; the handler binds to the constructing
 * thread's looper, so deliveries run on that thread.
 */
public final class ImageLoader {
	final Handler handler;
	final ArrayList queue;
	final ImageCache cache;

	WeakReference contextRef;
	WeakReference iconsRef;

	private int iconsArrayId;

	final LoaderRunnable loaderRunnable;

	Thread thread;

	/**
	 * A recycled TypedArray must not be read again; reloadIcons replaces the reference right after
	 * calling this.
	 */
	public final void recycleIcons() {
		if (this.iconsRef != null) {
			final TypedArray typedArray = (TypedArray) this.iconsRef.get();

			if (typedArray != null) typedArray.recycle();
		}
	}

	public final void reloadIcons(final Resources resources) {
		this.recycleIcons();

		// Reload the icons if the resources exist
		if (resources != null) this.iconsRef = new WeakReference(resources.obtainTypedArray(this.iconsArrayId));
	}

	/**
	 * Queues the icon at index for the callback, and starts the worker when the queue was empty,
	 * since a worker only stops once it has found the queue empty. Called on the UI thread.
	 */
	final void queueIcon(final int index, final DrawableCallback callback) {
		final ImageRequest request = new ImageRequest(this, (byte) 0);
		request.index = index;
		request.callback = callback;

		final boolean wasEmpty;
		synchronized (this.loaderRunnable) {
			wasEmpty = this.queue.isEmpty();
			this.queue.add(request);
		}
		if (wasEmpty) {
			// A thread runs once only: a finished worker is replaced by a new one.
			if (this.thread.getState() != Thread.State.NEW) this.thread = new Thread(this.loaderRunnable);
			this.thread.start();
		}
	}

	/** Shows a screen's background image from its drawable resource. */
	public static void loadImage(final ImageView imageView, final Resources resources, final int drawableId) {
		imageView.setImageDrawable(resources.getDrawable(drawableId));
	}

	ImageLoader(final ImageCache imageCache, final Context context) {
		handler = new Handler();
		loaderRunnable = new LoaderRunnable(this, (byte) 0);

		contextRef = null;
		iconsRef = null;
		iconsArrayId = 0;

		// The worker thread is created here but not started.
		thread = new Thread(loaderRunnable);

		cache = imageCache;
		queue = new ArrayList();
		// Overwrites the 0 set above; reloadIcons obtains the array by this id.
		iconsArrayId = R.array.activity_000_icons;

		contextRef = new WeakReference(context);
		final Resources resources = context.getResources();

		// Only a weak reference is kept, so the array may be collected; LoaderRunnable reloads it
		// when get returns null.
		if (resources != null) this.iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
	}
}
