/*
 * When the dialog is cancelled, stops Audio122788's running track-info task with interruption,
 * drops its task and item references and removes dialog 3. With no task set it does nothing.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {

	final Audio122788 activity;

	CancelLoadOnCancel(Audio122788 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		if (this.activity.trackInfoTask != null) {
			this.activity.trackInfoTask.cancel(true);
			this.activity.trackInfoItem = null;
			this.activity.trackInfoTask = null;
			this.activity.removeDialog(3);
		}
	}
}
