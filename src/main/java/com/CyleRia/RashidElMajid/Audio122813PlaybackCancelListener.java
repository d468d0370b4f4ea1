/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122813PlaybackCancelListener implements DialogInterface.OnCancelListener {

	Audio122813PlaybackCancelListener(Audio122813 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface di) {
		activity.showingTrackInfo = false;
	}
	final Audio122813 activity;
}
