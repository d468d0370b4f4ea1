/*
 * Posted runnable that applies Audio122829's saved trackInfoScrollY to a given ScrollView; the
 * offset is read when run executes, not when the runnable is built.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/** Scrolls the ScrollView to the saved track info scroll position. */
final class Audio122829ScrollRunnable implements Runnable {
    final Audio122829 player;
    final ScrollView scrollView;
    Audio122829ScrollRunnable(Audio122829 player, ScrollView scrollView) { this.player = player; this.scrollView = scrollView; }

    @Override
    public final void run() {
        // Only the vertical offset is restored. The horizontal scroll is always reset to 0.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
