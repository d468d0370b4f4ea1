/*
 * Handles cancelling of the track-info progress dialog. It stops the player's pending info task,
 * clears pendingItem and pendingInfoTask, and then removes dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Fired when the "getting track info" progress dialog is cancelled.
 * Cancels the pending track info task (if any), resets the related
 * state and removes the dialog.
 */
final class Audio122829CancelListener implements DialogInterface.OnCancelListener {
    final Audio122829 player;
    Audio122829CancelListener(Audio122829 player) { this.player = player; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task nothing happens, and dialog 3 is not removed here. cancel(true) may
        // interrupt a task that is already running.
        if (player.pendingInfoTask != null) {
            player.pendingInfoTask.cancel(true);
            // Both fields are cleared together. A second cancel then finds pendingInfoTask null
            // and does nothing, and a stale item never outlives its task.
            player.pendingItem = null;
            player.pendingInfoTask = null;
            player.removeDialog(3);
        }
    }
}
