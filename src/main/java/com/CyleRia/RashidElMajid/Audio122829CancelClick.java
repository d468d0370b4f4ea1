/*
 * Dialog button handler that only sets the player's showingTrackInfo flag to false. Neither the
 * dialog nor the which argument is used, so every button it is attached to has the same effect.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Clears the track-info-visible flag when the dialog's button is clicked. */
final class Audio122829CancelClick implements DialogInterface.OnClickListener {
    final Audio122829 player;
    Audio122829CancelClick(Audio122829 player) { this.player = player; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Pairs with Audio122829DismissListener, so both ways of closing leave the flag false.
        player.showingTrackInfo = false;
    }
}
