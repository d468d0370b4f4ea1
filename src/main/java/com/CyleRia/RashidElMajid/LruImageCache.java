package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Bitmaps are stored under the decimal string of the key, e.g. key 42 becomes "42".
 */
public final class LruImageCache implements ImageCache {
	private final LruCache cache;

	/**
	 * Held weakly so the cache does not keep the context alive.
	 */
	private WeakReference contextRef;

	public LruImageCache(final Context context) {
		contextRef = null;
		cache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable get(final int key) {
		Drawable drawable = null;
		// Check cache for the icon to be found
		final Bitmap bitmap = this.cache.get(Integer.toString(key));

		// Try to grab the resources
		Resources resources = null;

		// Once the context is gone this returns null even when the bitmap is still cached.
		if (this.contextRef != null) {
			final Context context = (Context)this.contextRef.get();
			if (context != null) resources = context.getResources();
		}

		// Return the drawable if found
		if (bitmap != null && resources != null) drawable = new BitmapDrawable(resources, bitmap);

		return drawable;
	}

	@Override
	public final void put(final int key, final Drawable drawable) {
		// Check if the drawable is already a bitmap
		Bitmap bitmap = null;

		// A BitmapDrawable's bitmap is stored as is; any other drawable is rendered into a new
		// ARGB_8888 bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) bitmap = ((BitmapDrawable)drawable).getBitmap();
		else {
			// Create a bitmap from the drawable object
			int width = drawable.getIntrinsicWidth();
			// Drawables with no intrinsic size report -1 and are drawn at 1x1, since createBitmap
			// rejects zero or negative sizes.
			if (width <= 0) width = 1;

			int height = drawable.getIntrinsicHeight();
			if (height <= 0) height = 1;

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);

			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		// Add the bitmap to cache
		if (bitmap != null) this.cache.set(Integer.toString(key), bitmap);
	}
	@Override
	public final boolean contains(final int key) {
		// Depends only on the LRU, not the context, so this can be true while get returns null.
		return this.cache.get(Integer.toString(key)) != null;
	}
}
