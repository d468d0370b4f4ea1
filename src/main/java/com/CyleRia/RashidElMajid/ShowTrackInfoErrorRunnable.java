/*
 * Removes the activity's dialog with id 3, then shows a long toast saying the track info could not
 * be fetched. It must run on the UI thread.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

    final Audio122828 activity;

    ShowTrackInfoErrorRunnable(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
