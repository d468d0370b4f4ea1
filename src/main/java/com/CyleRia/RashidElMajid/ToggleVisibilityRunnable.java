/*
 * Switches the current-time view between visible and invisible on each run, using INVISIBLE so the
 * layout keeps its space. It does nothing while the view is null.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
	final Audio122776 audio;

	ToggleVisibilityRunnable(final Audio122776 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (this.audio.timeCurrentView != null) {
			if (this.audio.blinkVisible) this.audio.timeCurrentView.setVisibility(View.VISIBLE);
			else this.audio.timeCurrentView.setVisibility(View.INVISIBLE);

			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}
}
