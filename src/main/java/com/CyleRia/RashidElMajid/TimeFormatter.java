/*
 * A single static helper turns playback positions into label text; both seek runnables pass
 * service positions through it.
 */
package com.CyleRia.RashidElMajid;

import java.util.Locale;

/**
 * Playback times for the screens' time labels.
 */
final class TimeFormatter {
	private TimeFormatter() {
	}

	/** Milliseconds as m:ss, or h:mm:ss from one hour on; e.g. 65000 gives "1:05". */
	static String format(final int milliseconds) {
		// Negative input is clamped to 0 and the division truncates, so 999 gives "0:00" and
		// 3725000 gives "1:02:05" through the hours branch.
		final int seconds = Math.max(milliseconds, 0) / 1000;
		final int hours = seconds / 3600;
		final int minutes = seconds / 60 % 60;
		if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}
}
