package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class TrackInfoErrorRunnable2 implements Runnable {

    final Audio122787 activity;
    TrackInfoErrorRunnable2(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
