/*
 * Makes the player's current-time view blink. Each run shows or hides the view according to
 * player.refreshPending and then inverts that flag, so the flag is the only state carried between
 * runs.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Toggles the visibility of the current-time view each time it runs,
 * making it blink.
 */
final class Audio122829BlinkRunnable implements Runnable {
    /**
     * Holds the player whose currentTimeView and refreshPending this runnable reads and flips.
     */
    final Audio122829 player;
    Audio122829BlinkRunnable(Audio122829 player) { this.player = player; }

    @Override
    public final void run() {
        // Each run flips the flag, so the view alternates; with no view the flag stays as it is.
        if (player.currentTimeView != null) {
            // Starting from false, the first run hides the view and sets the flag to true, and the
            // second run shows it and sets the flag back to false.
            if (player.refreshPending) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.refreshPending = !player.refreshPending;
        }
    }
}
