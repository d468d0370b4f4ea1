/*
 * Clears showingTrackInfo when OK is pressed on the track info dialog; the cancel path clears the
 * same flag through its own listener.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * OK on the track info dialog: the dialog is no longer showing.
 */
final class Audio122815TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Audio122815 activity;

	Audio122815TrackInfoOkListener(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The button id in which is not checked, so any click routed here clears the flag.
		activity.showingTrackInfo = false;
	}
}
