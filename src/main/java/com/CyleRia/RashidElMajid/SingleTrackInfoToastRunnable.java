/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, packaged as
 * a Runnable for posting.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class SingleTrackInfoToastRunnable implements Runnable {
    final Audio122791 activity;

    SingleTrackInfoToastRunnable(Audio122791 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
