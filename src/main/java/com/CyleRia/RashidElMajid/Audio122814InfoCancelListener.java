/*
 * Handles the cancel of Audio122814's dialog 3 by stopping and forgetting the running infoTask.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * "Getting track info" dialog cancelled: stops the running lookup, forgets it and its item, and
 * removes dialog 3. Without a running lookup nothing happens.
 */
final class Audio122814InfoCancelListener implements DialogInterface.OnCancelListener {

	Audio122814InfoCancelListener(Audio122814 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			// cancel(true) allows the running lookup thread to be interrupted; infoTask is nulled
			// right after, so a second cancel finds nothing to stop.
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.gettingTrackInfo = null;
			activity.removeDialog(3);
		}
	}
	final Audio122814 activity;
}
