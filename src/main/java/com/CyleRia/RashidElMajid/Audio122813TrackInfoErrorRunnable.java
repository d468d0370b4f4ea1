/*
 * Closes dialog 3 and shows a long toast that track info could not be fetched; the loader and
 * pending-item fields are left as they are.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class Audio122813TrackInfoErrorRunnable implements Runnable {
Audio122813TrackInfoErrorRunnable(Audio122813 activity) {
    this.activity = activity;
    }
	@Override
	public final void run() {
		    activity.removeDialog(3);
		    Toast.makeText(activity, R.string.unable_to_get_track_info,
		      Toast.LENGTH_LONG).show();	
	}
	final Audio122813 activity;
}
