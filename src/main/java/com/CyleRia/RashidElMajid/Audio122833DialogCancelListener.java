/*
 * Cancel callback for dialog 3 that stops the running track info task and clears the activity's
 * record of which item it was fetching.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Does nothing when no currentTask exists. Otherwise the task is cancelled and cleared.
 */
final class Audio122833DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio122833 activity;

    Audio122833DialogCancelListener(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.currentTask != null) {
            // true lets AsyncTask interrupt a running worker, not only skip one that has not
            // started.
            this.activity.currentTask.cancel(true);
            // gettingTrackInfoItem and currentTask are cleared together, so the next request
            // starts with neither set. removeDialog drops dialog 3, so showDialog builds it afresh
            // next time.
            this.activity.gettingTrackInfoItem = null;
            this.activity.currentTask = null;
            this.activity.removeDialog(3);
        }
    }
}
