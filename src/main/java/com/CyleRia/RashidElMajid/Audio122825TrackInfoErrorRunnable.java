/*
 * Failure path of a track-info request: it closes dialog 3 and shows the unable_to_get_track_info
 * toast, changing no activity field.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class Audio122825TrackInfoErrorRunnable implements Runnable {
	final Audio122825 activity;

	Audio122825TrackInfoErrorRunnable(Audio122825 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the long toast reports the failure.
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
