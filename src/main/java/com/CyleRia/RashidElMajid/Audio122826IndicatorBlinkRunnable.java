/*
 * Toggles the activity's indicator between visible and invisible on each run, keeping the next
 * state in the shared indicatorOn flag.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122826IndicatorBlinkRunnable implements Runnable {
	final Audio122826 activity;

	Audio122826IndicatorBlinkRunnable(Audio122826 activity) {
		this.activity = activity;
	}

	/**
	 * Each run flips indicator's visibility using indicatorOn; a null indicator leaves the flag
	 * unchanged.
	 */
	@Override
	public final void run() {
		if (this.activity.indicator != null) {
			if (this.activity.indicatorOn) {
				this.activity.indicator.setVisibility(View.VISIBLE);
			}
			else {
				this.activity.indicator.setVisibility(View.INVISIBLE);
			}

			// The flag flips after the view is set, so true shows the indicator now and hides it
			// on the next run.
			this.activity.indicatorOn = !this.activity.indicatorOn;
		}
	}
}
