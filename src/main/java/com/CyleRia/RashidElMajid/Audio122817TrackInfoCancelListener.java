/*
 * Handler for the track info dialog's cancel; clearing showingTrackInfo here as the OK button does
 * means both ways of closing leave the flag false.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Track info dialog cancelled (back key or outside touch): the dialog is no longer showing.
 */
final class Audio122817TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio122817 audio;

    Audio122817TrackInfoCancelListener(Audio122817 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
