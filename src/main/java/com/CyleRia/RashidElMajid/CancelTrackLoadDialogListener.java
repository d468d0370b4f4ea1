/*
 * Cancelling the dialog stops a running track-info load and clears the activity's loader, its
 * pending item and dialog 3. Clearing the loader makes a repeated cancel a no-op, because of the
 * null check.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class CancelTrackLoadDialogListener implements DialogInterface.OnCancelListener {
    final Audio122812 activity;

    CancelTrackLoadDialogListener(Audio122812 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoLoader != null) {
            // cancel(true) also lets the running load be interrupted instead of only marking it
            // cancelled.
            this.activity.trackInfoLoader.cancel(true);
            this.activity.trackInfoLoader = null;
            this.activity.pendingTrackInfoItem = null;
            this.activity.removeDialog(3);
        }

    }
}
