/*
 * Clears showingTrackInfo when the track info dialog is cancelled, so the activity no longer
 * treats the dialog as open. The OK button path clears the same flag through its own listener.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Track info dialog cancelled (back key or outside touch): the dialog is no longer showing.
 */
final class Audio122815TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio122815 activity;

	Audio122815TrackInfoCancelListener(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Set to false on every cancel, whatever way the dialog was dismissed.
		activity.showingTrackInfo = false;
	}
}
