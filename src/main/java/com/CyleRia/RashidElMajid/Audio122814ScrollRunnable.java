/*
 * Resets a ScrollView in Audio122814 to a saved vertical offset.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Scrolls the track info view back to the saved trackInfoScrollY.
 */
final class Audio122814ScrollRunnable implements Runnable {

	Audio122814ScrollRunnable(Audio122814 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// The offset is read when run executes and x is always 0, so any horizontal scroll is
		// discarded.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
	final Audio122814 activity;
	final ScrollView scrollView;
}
