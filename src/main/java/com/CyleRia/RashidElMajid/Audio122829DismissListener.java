/*
 * Cancel callback for the track info dialog; it writes only showingTrackInfo on the Audio122829 it
 * was built with.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Clears the "a track info dialog is currently visible" flag when the
 * track info dialog is cancelled.
 */
final class Audio122829DismissListener implements DialogInterface.OnCancelListener {
    /**
     * Player whose flag is cleared; set once in the constructor and never replaced.
     */
    final Audio122829 player;
    Audio122829DismissListener(Audio122829 player) { this.player = player; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel and button click each clear the flag. Audio122829CancelClick covers the button path.
        player.showingTrackInfo = false;
    }
}
