/*
 * Button listener for the Audio122830 track info dialog; whichever button is pressed, only
 * showingTrackInfo is cleared.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122830CancelClick implements DialogInterface.OnClickListener {
    final Audio122830 player;
    Audio122830CancelClick(Audio122830 player) { this.player = player; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Pairs with Audio122830DismissListener for the button path.
        player.showingTrackInfo = false;
    }
}
