/*
 * Cancel callback for the Audio122830 track info dialog; it writes only showingTrackInfo, leaving
 * the saved fields and scroll offset as they were.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122830DismissListener implements DialogInterface.OnCancelListener {
    final Audio122830 player;
    Audio122830DismissListener(Audio122830 player) { this.player = player; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel and the button click each clear this flag.
        player.showingTrackInfo = false;
    }
}
