/*
 * Ends a failed track-info fetch for Audio122824. It closes dialog 3 and warns the user in a long
 * toast, and as a Runnable it can be posted from a background callback.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/** Dismisses the progress dialog and shows a toast that no track info could be fetched */
final class Audio122824TrackInfoErrorRunnable implements Runnable {
    final Audio122824 activity;
    Audio122824TrackInfoErrorRunnable(Audio122824 activity) { this.activity = activity; }
    @Override
    public final void run() {
        // Only dialog 3 is removed; the track info fields and showingTrackInfo stay untouched.
        activity.removeDialog(3);
        // The activity serves as the toast's context.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
