/*
 * Receives the drawable produced for a queued icon request.
 */
package com.CyleRia.RashidElMajid;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawable(final Drawable drawable);
}
