/*
 * Runs as a Runnable so it can be posted to the UI thread, which removeDialog and Toast need.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Audio122815 has no item to look up: removes the "getting track info" dialog and says the track
 * info could not be got.
 */
final class EmptyTrackInfoRunnable implements Runnable {
	final Audio122815 activity;

	EmptyTrackInfoRunnable(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(Audio122815.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
