package com.CyleRia.RashidElMajid;

import android.view.View;

final class IndicatorBlinkRunnable implements Runnable {
	final Audio122825 activity;

	IndicatorBlinkRunnable(Audio122825 activity) {
		this.activity = activity;
	}

	/**
	 * Each run flips timeCurrent between visible and invisible; a null timeCurrent leaves
	 * blinkVisible unchanged.
	 */
	@Override
	public final void run() {
		if (this.activity.timeCurrent != null) {
			if (this.activity.blinkVisible) {
				this.activity.timeCurrent.setVisibility(View.VISIBLE);
			}
			else {
				this.activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			this.activity.blinkVisible = !this.activity.blinkVisible;
		}
	}
}
