/*
 * Cancels the activity's pending load when the dialog is cancelled, clearing its pending task and
 * item and removing dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class CancelLoadDialogListener
implements DialogInterface.OnCancelListener {
    CancelLoadDialogListener(Audio122822 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Without a pending task the cancel does nothing.
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            this.activity.pendingItem = null;
            this.activity.pendingTask = null;
            this.activity.removeDialog(3);
        }
    }

    final Audio122822 activity;
}
