/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the dialog is no longer treated as showing.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener {
    final Audio122776 audio;

    OnCancelResetListener(Audio122776 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
