/*
 * Error path for track info lookups. It only removes progress dialog 3 and shows the toast, and it
 * leaves the info fields and task state as they are.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Audio122787TrackInfoErrorRunnable implements Runnable {

    final Audio122787 activity;
    Audio122787TrackInfoErrorRunnable(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
