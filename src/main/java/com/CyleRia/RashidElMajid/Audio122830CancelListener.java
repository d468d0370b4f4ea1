/*
 * Cancel handler that abandons Audio122830's pending track info lookup: the task is cancelled, the
 * pending item and task are cleared, and dialog 3 is removed.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122830CancelListener implements DialogInterface.OnCancelListener {
    final Audio122830 player;
    Audio122830CancelListener(Audio122830 player) { this.player = player; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task nothing happens. cancel(true) may interrupt a running task.
        if (player.pendingInfoTask != null) {
            player.pendingInfoTask.cancel(true);
            player.pendingItem = null;
            player.pendingInfoTask = null;
            player.removeDialog(3);
        }
    }
}
