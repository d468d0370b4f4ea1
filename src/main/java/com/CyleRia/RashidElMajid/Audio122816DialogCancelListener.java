/*
 * When the dialog is cancelled while a track info lookup is running, it cancels that task with
 * interruption, forgets the pending item and the task, and removes dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122816DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio122816 activity;

    Audio122816DialogCancelListener(Audio122816 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is running, nothing is reset and dialog 3 is not removed here.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
