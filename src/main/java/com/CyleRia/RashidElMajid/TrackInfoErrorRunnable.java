/*
 * Reports a failed track-info lookup by removing dialog 3 and showing a long toast that says the
 * track info could not be retrieved.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio122781 activity;

    TrackInfoErrorRunnable(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
