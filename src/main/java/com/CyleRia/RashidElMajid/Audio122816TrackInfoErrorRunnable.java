/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained. It leaves
 * trackInfoTask and pendingTrackItem as they are.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class Audio122816TrackInfoErrorRunnable implements Runnable {
    final Audio122816 activity;

    Audio122816TrackInfoErrorRunnable(Audio122816 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
