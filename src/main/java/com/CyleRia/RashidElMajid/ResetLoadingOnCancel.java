/*
 * Cancelling the dialog clears Audio122789's showingTrackInfo, the flag that PlayTrackTask and
 * ShowTrackDialogTask set.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {
	final Audio122789 activity;

	ResetLoadingOnCancel(Audio122789 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		this.activity.showingTrackInfo = false;
	}
}
