/*
 * One blink step for Audio122830: refreshPending picks the visibility to apply and then flips, so
 * starting from false, successive runs hide, show and hide the view. Only one step happens per
 * run; the run does not re-post itself.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Blinks the current-time view by flipping its visibility on each run. With no view, the flag is
 * left alone.
 */
final class Audio122830BlinkRunnable implements Runnable {
    final Audio122830 player;
    Audio122830BlinkRunnable(Audio122830 player) { this.player = player; }

    @Override
    public final void run() {
        if (player.currentTimeView != null) {
            if (player.refreshPending) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.refreshPending = !player.refreshPending;
        }
    }
}
