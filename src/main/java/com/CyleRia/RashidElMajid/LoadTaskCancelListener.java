/*
 * Tears down a pending track-info load: the task gets cancel(true), its reference and the pending
 * item are cleared, and dialog 3 is removed.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Cancels the track info task when the progress dialog is cancelled */
final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio122823 activity;
    LoadTaskCancelListener(Audio122823 activity) { this.activity = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancelling leaves everything, dialog 3 included, untouched.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio122823.clearTrackInfoTask(activity);
            Audio122823.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
