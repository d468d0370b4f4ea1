/*
 * Cancel handler that only lowers the activity's showingTrackInfo flag;
 * Audio122822DialogClickListener does the same for button presses.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, by back press or an outside touch, clears the showing flag.
 */
final class Audio122822DialogCancelListener
implements DialogInterface.OnCancelListener {
    Audio122822DialogCancelListener(Audio122822 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }

    final Audio122822 activity;
}
