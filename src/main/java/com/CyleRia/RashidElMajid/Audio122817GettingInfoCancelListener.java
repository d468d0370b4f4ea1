/*
 * Handler for cancelling dialog 3 that stops the running trackInfoTask, drops pendingTrackItem and
 * removes the dialog.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Progress dialog 3 cancelled: stops the track info fetch and forgets the pending item.
 */
final class Audio122817GettingInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio122817 audio;

    Audio122817GettingInfoCancelListener(Audio122817 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            // Nulling the field means that if this runs again, the check above skips a second
            // cancel.
            audio.trackInfoTask = null;
        }
        audio.pendingTrackItem = null;
        audio.removeDialog(3);
    }
}
