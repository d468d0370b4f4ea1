package com.CyleRia.RashidElMajid;

import android.view.View;

final class IndicatorBlinkRunnableAlt implements Runnable {
	final Audio122826 activity;

	IndicatorBlinkRunnableAlt(Audio122826 activity) {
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

			this.activity.indicatorOn = !this.activity.indicatorOn;
		}
	}
}
