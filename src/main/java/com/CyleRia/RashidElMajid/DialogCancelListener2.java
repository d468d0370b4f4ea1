package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Clears infoDialogShown when the dialog is cancelled, so the flag tracks an open dialog.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.infoDialogShown = false;
	}

	Audio122786 owner;

	DialogCancelListener2(Audio122786 owner) {
		this.owner = owner;
	}
}
