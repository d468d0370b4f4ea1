/*
 * Clears Audio122814's showingTrackInfo flag when the track info dialog is cancelled.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Track info dialog cancelled (back key or outside touch): the dialog is no longer showing.
 */
final class Audio122814TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	Audio122814TrackInfoCancelListener(Audio122814 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does the same as the OK listener, so closing the dialog by cancel or by OK both reset
		// the flag.
		activity.showingTrackInfo = false;
	}
	final Audio122814 activity;
}
