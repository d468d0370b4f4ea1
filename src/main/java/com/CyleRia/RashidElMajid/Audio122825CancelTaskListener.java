/*
 * Cancel listener for a dialog of Audio122825. When the dialog is cancelled while infoTask is
 * running, it stops that task, clears infoTask and trackInfoItem so no request stays pending, and
 * removes dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122825CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio122825 activity;

	Audio122825CancelTaskListener(Audio122825 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when infoTask is null; cancel(true) also lets a running task's thread be
		// interrupted.
		if (this.activity.infoTask != null) {
			this.activity.infoTask.cancel(true);
			this.activity.trackInfoItem = null;
			this.activity.infoTask = null;
			this.activity.removeDialog(3);
		}
	}
}
