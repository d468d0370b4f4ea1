/*
 * One queued icon load: an index into the icon array and the callback to notify.
 */
package com.CyleRia.RashidElMajid;

final class ImageRequest {
	public int index;
	public DrawableCallback callback;

	final ImageLoader loader;

	private ImageRequest(final ImageLoader imageLoader) {
		this.loader = imageLoader;
	}
	ImageRequest(final ImageLoader imageLoader, final byte b) {
		this(imageLoader);
	}
}
