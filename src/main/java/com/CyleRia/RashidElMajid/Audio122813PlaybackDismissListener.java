/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; which is ignored, so
 * every button acts the same.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122813PlaybackDismissListener implements DialogInterface.OnClickListener {
	Audio122813PlaybackDismissListener(Audio122813 activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;

	}
	final Audio122813 activity;
}
