/*
 * Drawable cache keyed by int icon index.
 */
package com.CyleRia.RashidElMajid;

import android.graphics.drawable.Drawable;

public interface ImageCache {
	boolean contains(final int i);

	Drawable get(final int i);

	void put(final int i, final Drawable drawable);
}
