/*
 * Removes dialog 3 and shows a toast saying track info could not be obtained. Both are UI calls,
 * so this runnable has to run on the UI thread.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio122784 activity;

    TrackInfoErrorToast(Audio122784 audio122784) {
        this.activity = audio122784;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
