/*
 * Runnable that removes dialog 3 from the player activity and then shows a long toast with the
 * unable_to_get_track_info string; it takes no data beyond the activity.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class Audio122830TrackInfoError implements Runnable {
    final Audio122830 player;
    Audio122830TrackInfoError(Audio122830 player) { this.player = player; }

    @Override
    public final void run() {
        // The progress dialog is removed on failure too, before the toast.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
