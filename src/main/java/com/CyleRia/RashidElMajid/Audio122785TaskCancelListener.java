/*
 * Aborts the activity's track-info task when its dialog is cancelled. It also clears the task and
 * its item and removes dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122785TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio122785 activity;

    Audio122785TaskCancelListener(Audio122785 audio122785) {
        this.activity = audio122785;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing when no task exists. cancel(true) also allows the task's running thread to
        // be interrupted.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.trackInfoItem = null;
            // Clearing infoTask makes a second cancel a no-op through the null check above.
            this.activity.infoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
