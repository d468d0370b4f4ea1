package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Dialog click listener that holds the activity; each click clears showingTrackInfo, which
 * Audio122780TrackInfoCallback and Audio122780ShowTrackInfoRunnable set before showing dialog 2.
 */
final class Audio122780OnClickResetListener implements DialogInterface.OnClickListener {
    final Audio122780 audio;

    Audio122780OnClickResetListener(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button, whatever the value of which, marks the track info as no longer showing.
        audio.showingTrackInfo = false;
    }
}
