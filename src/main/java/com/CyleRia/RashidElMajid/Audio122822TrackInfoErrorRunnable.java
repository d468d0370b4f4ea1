/*
 * Runnable for a failed lookup; unlike the success paths, it leaves pendingTask, pendingItem and
 * the track-info fields unchanged.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Closes the loading dialog and reports the failed lookup in a long toast.
 */
final class Audio122822TrackInfoErrorRunnable
implements Runnable {
    Audio122822TrackInfoErrorRunnable(Audio122822 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio122822 activity;
}
