/*
 * Cancel handler that aborts the activity's running trackInfoTask, allowing it to be interrupted,
 * and resets the activity's related fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Does nothing when no trackInfoTask exists. Otherwise the task is cancelled and cleared.
 */
final class LegacyDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio122832 activity;

    LegacyDialogCancelListener(final Audio122832 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            // Both references are nulled so the activity no longer holds the cancelled task.
            // Dialog 3 is the same id the track-info callbacks remove.
            this.activity.gettingTrackInfoItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
