/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DialogCancelReset implements DialogInterface.OnCancelListener {
    final Audio122784 activity;

    DialogCancelReset(Audio122784 audio122784) {
        this.activity = audio122784;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
