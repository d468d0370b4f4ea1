/*
 * When a dialog is cancelled, stops the activity's running info task, clears trackInfoItem and the
 * task reference, and removes dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio122784 activity;

    TaskCancelListener(Audio122784 audio122784) {
        this.activity = audio122784;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // When no task is held the cancel does nothing, so a second cancel after the reference is
        // cleared has no effect.
        if (this.activity.infoTask != null) {
            // Passing true lets AsyncTask interrupt the thread if the task is running.
            this.activity.infoTask.cancel(true);
            this.activity.trackInfoItem = null;
            this.activity.infoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
