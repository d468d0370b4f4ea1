/*
 * A one-step cancel handler that writes to the owner's shared state, so it needs the owner passed
 * in when it is built.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Clears infoDialogShown when the dialog is cancelled, so the flag tracks an open dialog.
 */
final class Audio122786DialogCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.infoDialogShown = false;
	}

	/**
	 * Must be non-null, since onCancel writes through it unchecked.
	 */
	Audio122786 owner;

	Audio122786DialogCancelListener(Audio122786 owner) {
		this.owner = owner;
	}
}
