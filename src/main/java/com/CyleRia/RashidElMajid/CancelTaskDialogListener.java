/*
 * Cancels the activity's pending track-info fetch when the loading dialog is cancelled, clearing
 * its item and task fields and removing dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Handles canceling track info fetch when loading dialog is cancelled
 */
final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Audio122781 activity;

    CancelTaskDialogListener(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a fetch is pending, so a second cancel does nothing.
        if (activity.trackInfoFetchTask != null) {
            activity.trackInfoFetchTask.cancel(true);
            // Clearing both fields marks that no fetch is in progress any more.
            activity.trackInfoItem = null;
            activity.trackInfoFetchTask = null;
            activity.removeDialog(3);
        }
    }
}
