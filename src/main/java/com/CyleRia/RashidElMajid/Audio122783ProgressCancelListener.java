/*
 * Stops Audio122783's running track info lookup when the user cancels the progress dialog.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling Audio122783's "getting track info" dialog stops the running lookup and forgets it.
 */
final class Audio122783ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio122783 activity;

	Audio122783ProgressCancelListener(final Audio122783 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// With no task pending nothing is done, not even removing the dialog.
		if (activity.pendingTask != null) {
			// The task is cancelled before its references are dropped; cancel(true) also
			// interrupts it if it is running.
			activity.pendingTask.cancel(true);
			activity.pendingItem = null;
			activity.pendingTask = null;
			activity.removeDialog(3);
		}
	}
}
