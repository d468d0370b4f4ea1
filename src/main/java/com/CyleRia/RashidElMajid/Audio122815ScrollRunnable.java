/*
 * Restores the track info dialog's vertical scroll from the activity's saved trackInfoScrollY when
 * run.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Scrolls the track info view back to the saved trackInfoScrollY.
 */
final class Audio122815ScrollRunnable implements Runnable {
	final Audio122815 activity;
	final ScrollView scrollView;

	Audio122815ScrollRunnable(Audio122815 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// The horizontal offset is always 0; only the vertical position is restored.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
