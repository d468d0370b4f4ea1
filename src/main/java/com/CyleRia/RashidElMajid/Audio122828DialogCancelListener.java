/*
 * Resets the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122828DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio122828 activity;

    Audio122828DialogCancelListener(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Clears the flag when the dialog is dismissed by back or an outside touch.
        activity.showingTrackInfo = false;
    }
}
