/*
 * Closes dialog 3 on Audio122789 and shows the unable_to_get_track_info string in a long toast; it
 * must run on a thread with a Looper.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

	final Audio122789 activity;

	TrackInfoErrorTask(Audio122789 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
