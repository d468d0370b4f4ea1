/*
 * Clears the owner's infoDialogShown flag on any button click in the dialog, whichever button was
 * pressed.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		owner.infoDialogShown = false;
	}

	Audio122786 owner;

	DialogOkListener(Audio122786 owner) {
		this.owner = owner;
	}
}
