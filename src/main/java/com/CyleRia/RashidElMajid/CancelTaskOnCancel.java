package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * On dialog cancel, interrupts Audio122789's pending infoTask, clears trackInfoItem and infoTask
 * and removes dialog 3. If no task is set, nothing happens.
 */
final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {

	final Audio122789 activity;

	CancelTaskOnCancel(Audio122789 activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialogInterface) {
		if (this.activity.infoTask != null) {
			this.activity.infoTask.cancel(true);
			this.activity.trackInfoItem = null;
			this.activity.infoTask = null;
			this.activity.removeDialog(3);
		}
	}
}
