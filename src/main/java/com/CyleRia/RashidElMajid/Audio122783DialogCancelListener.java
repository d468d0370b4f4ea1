/*
 * Resets Audio122783's showingTrackInfo when its track info dialog is dismissed by cancelling, so
 * the flag no longer says the dialog is up.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling Audio122783's track info dialog closes it like the OK button.
 */
final class Audio122783DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio122783 activity;

	Audio122783DialogCancelListener(final Audio122783 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
