package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, by back press or an outside touch, clears the showing flag.
 */
final class DialogCancelListener4
implements DialogInterface.OnCancelListener {
    DialogCancelListener4(Audio122822 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }

    final Audio122822 activity;
}
