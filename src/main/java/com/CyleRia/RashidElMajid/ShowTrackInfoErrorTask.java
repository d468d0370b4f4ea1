/*
 * Closes dialog 3 on Audio122788 and shows the unable_to_get_track_info string in a long toast.
 * Toast.makeText needs a Looper thread, so this is posted to the UI thread.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
    final Audio122788 activity;

    ShowTrackInfoErrorTask(final Audio122788 audio122788) {
        this.activity = audio122788;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText( this.activity, R.string.unable_to_get_track_info,  Toast.LENGTH_LONG).show();
    }
}
