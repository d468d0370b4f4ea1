/*
 * Posted when the requested icon was already cached. It reads the drawable from the loader's cache
 * on the handler's thread and gives it to the callback, skipping the callback if the cache now
 * returns null.
 */
package com.CyleRia.RashidElMajid;

import android.graphics.drawable.Drawable;

final class TargetSetRunnable implements Runnable {
	final LoaderRunnable loaderRunnable;

	final ImageRequest request;

	TargetSetRunnable(final LoaderRunnable loaderRunnable, final ImageRequest request) {
		this.loaderRunnable = loaderRunnable;
		this.request = request;
	}

	@Override
	public final void run() {
		if (this.request.callback != null) {
			final Drawable drawable = this.loaderRunnable.loader.cache.get(this.request.index);

			if (drawable != null) this.request.callback.onDrawable(drawable);
		}
	}
}
