/*
 * Puts a delivered drawable into an ImageView only if the view still carries the same Integer tag
 * it had when this target was made. A view reused for another item therefore ignores results meant
 * for its earlier item.
 */
package com.CyleRia.RashidElMajid;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class DrawableTarget implements DrawableCallback {
	private final SoftReference viewRef;
	private final int imageTag;

	public DrawableTarget(final ImageView imageView, final int tag) {
		// The soft reference lets the view be reclaimed under memory pressure; after that, any
		// delivery is dropped.
		viewRef = new SoftReference(imageView);
		imageTag = tag;
	}

	@Override
	public final void onDrawable(final Drawable drawable) {
		final ImageView imageView = (ImageView) viewRef.get();

		if (imageView != null) {
			final Object tag = imageView.getTag();

			if (tag != null && tag instanceof Integer)
				if (((Integer) tag).intValue() == imageTag) {
					// The tag is cleared first, so a second delivery with the same tag finds no
					// match and is ignored.
					imageView.setTag(null);
					imageView.setImageDrawable(drawable);
				}
		}
	}
}
