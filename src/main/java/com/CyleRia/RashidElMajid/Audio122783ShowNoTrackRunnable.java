/*
 * Ends a track info request that had no item: the progress dialog is removed and a long toast is
 * shown.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Audio122783 had no track to look up: the progress dialog (3) goes and a toast says so.
 */
final class Audio122783ShowNoTrackRunnable implements Runnable {
	final Audio122783 activity;

	Audio122783ShowNoTrackRunnable(final Audio122783 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Unlike the other result runnables, this one leaves pendingTask and pendingItem as they
		// are.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
