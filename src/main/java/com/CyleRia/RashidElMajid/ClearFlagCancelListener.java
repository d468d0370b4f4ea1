/*
 * Cancelling the dialog only resets this activity's showingTrackInfo flag to false, leaving every
 * other field as it was.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class ClearFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio122791 activity;

    ClearFlagCancelListener(Audio122791 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
