package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Drains loader.queue first-in first-out, locking on this runnable rather than on the queue.
 */
final class LoaderRunnable implements Runnable {
	final ImageLoader loader;

	private LoaderRunnable(final ImageLoader imageLoader) {
		this.loader = imageLoader;
	}
	LoaderRunnable(final ImageLoader imageLoader, final byte b) {
		this(imageLoader);
	}

	@Override
	public final void run() {
		synchronized (this) {
			// Stops when the queue is empty; requests added after that need another run.
			while (this.loader.queue.size() > 0) {
				// Take the first request in the queue
				final ImageRequest request = (ImageRequest)this.loader.queue.remove(0);
				// A request counts as cached only if contains and get agree, so a cached bitmap
				// with no live context is loaded from resources again.
				if (request != null) {
					// Look for the drawable in cache
					if (!this.loader.cache.contains(request.index) || this.loader.cache.get(request.index) == null) {
						// Fetch the context
						Context context = null;
						if (this.loader.contextRef != null) context = (Context)this.loader.contextRef.get();

						// Fetch the icons obtained resources
						TypedArray typedArray = null;
						// A collected typed array is reloaded, but only while the context is still
						// alive.
						if (this.loader.iconsRef != null) typedArray = (TypedArray)this.loader.iconsRef.get();

						// Reload the icons resources only if the context is valid
						if (typedArray == null && context != null) {
							// Reload the reference icons for fetching the drawable
							this.loader.reloadIcons(context.getResources());

							// Attempt to reobtain the reference to the resources
							if (this.loader.iconsRef != null) typedArray = (TypedArray)this.loader.iconsRef.get();
						}

						// Fetch drawables if the context is valid
						if (context != null && typedArray != null && request != null) {
							// Check if the index is not too large, and not too small
							if (request.index >= 0 && request.index < 16777215 && request.index < typedArray.length())
								// Setup a try-catch handler
								try {
									// Use the resources to get the drawable
									final Drawable drawable = typedArray.getDrawable(request.index);
									// Out-of-range indices (below 0, at or above the array length,
									// or at least 16777215), null drawables and missing resources
									// get no callback.
									if (drawable != null) {
										// Add the drawable to cache
										this.loader.cache.put(request.index, drawable);

										// Deliver the drawable
										this.loader.handler.post(new DrawableDeliverRunnable(this, request, drawable));
									}
								} catch (final Resources.NotFoundException e) {/* ignore, continue to the next request */}
						}
					} else this.loader.handler.post(new TargetSetRunnable(this, request));
				}
			}
		}
	}
}
