/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example by the
 * back key, not by a button.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnCancelListener {
    final Audio122781 activity;

    DismissListener(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
