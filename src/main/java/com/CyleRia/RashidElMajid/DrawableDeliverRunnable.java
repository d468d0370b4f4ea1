/*
 * Posted by LoaderRunnable on the loader's handler to hand a freshly loaded drawable to the
 * request's callback. A request with no callback is dropped quietly.
 */
package com.CyleRia.RashidElMajid;

import android.graphics.drawable.Drawable;

final class DrawableDeliverRunnable implements Runnable {
	final LoaderRunnable loaderRunnable;

	final ImageRequest request;
	final Drawable drawable;

	DrawableDeliverRunnable(final LoaderRunnable loaderRunnable, final ImageRequest request, final Drawable drawable) {
		this.loaderRunnable = loaderRunnable;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (this.request.callback != null) this.request.callback.onDrawable(this.drawable);
	}
}
