/*
 * Clearing showingTrackInfo is all it does; the dialog itself is already being cancelled by the
 * platform.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling Audio122782's track info dialog closes it like the OK button.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio122782 activity;

	DialogCancelListener(final Audio122782 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
