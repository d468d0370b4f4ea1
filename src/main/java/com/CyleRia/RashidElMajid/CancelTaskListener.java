/*
 * Cancels the activity's pending track-info fetch when the loading dialog is cancelled, clearing
 * the pending item and task and removing dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Handles canceling track info fetch when loading dialog is cancelled
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio122780 activity;

    CancelTaskListener(Audio122780 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null pendingTask means nothing is running, so the listener does nothing.
        if (activity.pendingTask != null) {
            // cancel(true) allows a running fetch to be interrupted.
            activity.pendingTask.cancel(true);
            activity.pendingItem = null;
            activity.pendingTask = null;
            activity.removeDialog(3);
        }
    }
}
