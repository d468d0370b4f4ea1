/*
 * Alternates timeCurrentView between visible and invisible: each run applies blinkVisible and then
 * flips it, and nothing happens while the view is null.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122814BlinkRunnable implements Runnable {
	Audio122814BlinkRunnable(Audio122814 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			activity.blinkVisible = !activity.blinkVisible;
		}
	}

	final Audio122814 activity;
}
