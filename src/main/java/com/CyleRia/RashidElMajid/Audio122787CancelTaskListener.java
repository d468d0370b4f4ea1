/*
 * Cancel listener for the track info progress dialog. It stops the running info task and resets
 * the activity's pending info fields, so a later request starts with no leftover task.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122787CancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio122787 activity;
    Audio122787CancelTaskListener(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task this does nothing. Otherwise it interrupts the task and clears the info
        // state and dialog 3.
        if (activity.mTrackInfoTask != null) {
            activity.mTrackInfoTask.cancel(true);
            activity.mGettingTrackInfo = null;

            activity.mTrackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
