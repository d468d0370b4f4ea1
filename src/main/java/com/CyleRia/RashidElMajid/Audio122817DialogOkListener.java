/*
 * Handler for the track info dialog's OK button that clears the activity's showingTrackInfo flag,
 * the same flag the cancel listener clears and the metadata and error runnables set.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * OK button of the track info dialog: the dialog is no longer showing.
 */
final class Audio122817DialogOkListener implements DialogInterface.OnClickListener {
    final Audio122817 audio;

    Audio122817DialogOkListener(Audio122817 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
