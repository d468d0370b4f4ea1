/*
 * Toggles the visibility of Audio122815's current-time view each time it runs.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Run by Audio122815's timeBlinker while playback is paused: each run shows or hides the
 * current time, so it blinks. blinkVisible holds the visibility the next run applies.
 */
final class Audio122815BlinkRunnable implements Runnable {
	final Audio122815 activity;

	Audio122815BlinkRunnable(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// With no currentTimeView, blinkVisible is not flipped either, so the blink sequence
		// resumes where it left off.
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
