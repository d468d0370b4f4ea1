/*
 * Any button click on the dialog clears Audio122789's showingTrackInfo, matching what
 * ResetLoadingOnCancel does on cancel.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
	final Audio122789 activity;

	ResetLoadingOnClick(Audio122789 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.activity.showingTrackInfo = false;
	}
}
