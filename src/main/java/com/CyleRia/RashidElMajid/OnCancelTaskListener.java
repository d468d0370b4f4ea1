/*
 * When the dialog is cancelled, cancels the running task with interruption, drops the pending item
 * and the task, and removes dialog 3; with no task running it does nothing, and dialog 3 stays in
 * place.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class OnCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio122776 audio;

    OnCancelTaskListener(Audio122776 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.currentTask != null) {
            audio.currentTask.cancel(true);
            audio.pendingItem = null;
            audio.currentTask = null;
            audio.removeDialog(3);
        }
    }
}
