/*
 * Does the same as ProgressCancelListener for Audio122815, but uses the named dialog constant
 * instead of the number 3. The task is cancelled with interruption before the references to it are
 * cleared, so the lookup is stopped before the activity forgets it.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Audio122815's "getting track info" dialog cancelled: stops the running lookup, forgets it and
 * its item, and removes the dialog. Without a running lookup nothing happens.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio122815 activity;

	TrackInfoProgressCancelListener(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.pendingMetadataTask != null) {
			activity.pendingMetadataTask.cancel(true);
			activity.pendingMetadataTask = null;
			activity.pendingTrackItem = null;
			activity.removeDialog(Audio122815.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
