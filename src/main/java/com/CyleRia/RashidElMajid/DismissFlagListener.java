/*
 * Resets the owning activity's showingTrackInfo flag when a dialog is cancelled rather than closed
 * through one of its buttons.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnCancelListener {
	final Audio122825 activity;

	DismissFlagListener(Audio122825 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
