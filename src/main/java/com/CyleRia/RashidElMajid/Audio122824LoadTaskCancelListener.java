/*
 * When the progress dialog is cancelled, stops a running track-info task, forgets the item it was
 * for and removes dialog 3. A later request then starts with no task or pending item set.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Cancels the track info task when the progress dialog is cancelled */
final class Audio122824LoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio122824 activity;
    Audio122824LoadTaskCancelListener(Audio122824 activity) { this.activity = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, cancelling the dialog changes no state here.
        if (activity.trackInfoLoadTask != null) {
            // true interrupts the worker thread if the task is already running.
            activity.trackInfoLoadTask.cancel(true);
            // Both references are cleared so that nothing points at the cancelled task or its
            // item.
            activity.pendingTrackInfoItem = null;
            activity.trackInfoLoadTask = null;
            activity.removeDialog(3);
        }
    }
}
