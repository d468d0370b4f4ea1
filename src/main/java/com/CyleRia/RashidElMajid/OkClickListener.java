/*
 * Clears Audio122782's showingTrackInfo flag when the OK button of its track info dialog is
 * clicked; the dialog itself is not touched here.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * The OK button of Audio122782's track info dialog: the info is no longer showing.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
	final Audio122782 activity;

	OkClickListener(final Audio122782 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
