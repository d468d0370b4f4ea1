/*
 * Each run toggles the visibility of Audio122783's current-time label, so the repeated runs
 * started by its timeBlinker make the label blink.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Run again and again by Audio122783's timeBlinker: each run flips the current time between
 * visible and invisible, so it blinks while playback is paused.
 */
final class Audio122783BlinkRunnable implements Runnable {
	final Audio122783 activity;

	Audio122783BlinkRunnable(final Audio122783 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// While timeCurrent is null, neither the label nor blinkVisible changes.
		if (activity.timeCurrent != null) {
			activity.timeCurrent.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			// The flag is flipped after it is applied. Example: starting from false, three runs
			// set INVISIBLE, VISIBLE, INVISIBLE in turn.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
