/*
 * Resets the owning activity's showingTrackInfo flag when a dialog button is clicked.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
	final Audio122825 activity;

	ClickFlagListener(Audio122825 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The flag is cleared for every button; which is ignored.
		this.activity.showingTrackInfo = false;
	}
}
