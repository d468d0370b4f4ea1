/*
 * Cancelling the dialog only resets the activity's showingTrackInfo flag to false, leaving every
 * other field as it was.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class ClearDialogFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio122812 activity;

    ClearDialogFlagCancelListener(Audio122812 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
