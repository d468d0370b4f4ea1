/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button was pressed.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener {
    final Audio122776 audio;

    OnClickResetListener(Audio122776 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
