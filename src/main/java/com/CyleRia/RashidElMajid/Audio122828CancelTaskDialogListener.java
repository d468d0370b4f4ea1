/*
 * Handles cancelling the dialog tied to the activity's infoLoadTask: it stops the running task,
 * forgets the pending item and removes dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122828CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    final Audio122828 activity;

    Audio122828CancelTaskDialogListener(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no task, the dialog stays. cancel(true) may interrupt a running task, and AsyncTask
        // then skips onPostExecute.
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            activity.pendingItem = null;
            activity.infoLoadTask = null;
            // removeDialog also discards the managed dialog, so the next showDialog(3) builds it
            // anew.
            activity.removeDialog(3);
        }
    }
}
