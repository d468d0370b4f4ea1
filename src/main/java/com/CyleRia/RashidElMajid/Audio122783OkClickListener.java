/*
 * Resets Audio122783's showingTrackInfo when OK is pressed on the track info dialog, matching the
 * cancel path.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * The OK button of Audio122783's track info dialog: the info is no longer showing.
 */
final class Audio122783OkClickListener implements DialogInterface.OnClickListener {
	final Audio122783 activity;

	Audio122783OkClickListener(final Audio122783 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The AlertDialog button already dismisses the dialog; only the flag needs resetting.
		activity.showingTrackInfo = false;
	}
}
