/*
 * Works directly on Audio122782's pendingTask and pendingItem fields. With no pending task it does
 * nothing, so a second cancel is harmless.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling Audio122782's "getting track info" dialog stops the running lookup and forgets it.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio122782 activity;

	ProgressCancelListener(final Audio122782 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			activity.pendingItem = null;
			activity.pendingTask = null;
			// removeDialog discards the dialog, so the next showDialog(3) builds it again instead
			// of reusing this one.
			activity.removeDialog(3);
		}
	}
}
