/*
 * Handles a dialog cancel by stopping the owner's pending infoTask and clearing infoItem and
 * infoTask, then removing dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122786CancelTaskDialogListener implements DialogInterface.OnCancelListener {

	Audio122786 owner;

	Audio122786CancelTaskDialogListener(Audio122786 owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Nothing happens unless infoTask exists. The task is cancelled with interruption before
		// dialog 3 is removed.
		if (owner.infoTask != null) {
			owner.infoTask.cancel(true);

			owner.infoItem = null;

			// Nulling infoTask turns a second cancel into a no-op.
			owner.infoTask = null;
			owner.removeDialog(3);
		}
	}
}
