package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that holds the activity; its only effect is to clear showingTrackInfo,
 * which Audio122780OnClickResetListener also does for button clicks.
 */
final class Audio122780OnCancelResetListener implements DialogInterface.OnCancelListener {
    final Audio122780 audio;

    Audio122780OnCancelResetListener(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog counts as closing it, the same as a button click.
        audio.showingTrackInfo = false;
    }
}
