/*
 * Failure path of a track info request. It removes dialog 3 and shows the unable_to_get_track_info
 * text, leaving currentTask and gettingTrackInfoItem unchanged.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Drops dialog 3 and shows a long toast. No track info fields are changed.
 */
final class Audio122833TrackFailedRunnable implements Runnable {
    final Audio122833 activity;

    Audio122833TrackFailedRunnable(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
