/*
 * Runnable that removes dialog 3 and then reports the failure with a long toast showing
 * unable_to_get_track_info.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * No item to fetch info for: closes the progress dialog and says so in a toast.
 */
final class Audio122817NoItemRunnable implements Runnable {
    final Audio122817 audio;

    Audio122817NoItemRunnable(Audio122817 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
