/*
 * Runnable that drops dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the activity as the context.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class Audio122780ShowTrackErrorRunnable implements Runnable {
    final Audio122780 audio;

    Audio122780ShowTrackErrorRunnable(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the long toast, so the error message replaces it.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
