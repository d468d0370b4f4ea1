/*
 * Gives the window of each activity passed in the RGBA_8888 pixel format, 8 bits for each channel.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.graphics.PixelFormat;

/**
 * Window set-up shared by the screens.
 */
final class WindowHelper {
	private WindowHelper() {
	}

	/** A full-colour window, so the background image shows without banding. */
	static void setup(final Activity activity) {
		activity.getWindow().setFormat(PixelFormat.RGBA_8888);
	}
}
