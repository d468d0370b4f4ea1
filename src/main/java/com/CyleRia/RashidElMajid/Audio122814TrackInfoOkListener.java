/*
 * Clears Audio122814's showingTrackInfo flag when OK is pressed on the track info dialog.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * OK on the track info dialog: the dialog is no longer showing.
 */
final class Audio122814TrackInfoOkListener implements DialogInterface.OnClickListener {

	Audio122814TrackInfoOkListener(Audio122814 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so any button routed here resets the flag.
		activity.showingTrackInfo = false;
	}
	final Audio122814 activity;
}
