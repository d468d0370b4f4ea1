/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string resource, using
 * the activity as the context.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class Audio122785TrackInfoErrorToast implements Runnable {
    final Audio122785 activity;

    Audio122785TrackInfoErrorToast(Audio122785 audio122785) {
        this.activity = audio122785;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        // The duration value 1 is Toast.LENGTH_LONG. Dialog 3 is closed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
