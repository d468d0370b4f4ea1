/*
 * Posted runnable that moves a ScrollView to Audio122830's saved trackInfoScrollY, read at run
 * time rather than when the runnable is built.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122830ScrollRunnable implements Runnable {
    final Audio122830 player;
    final ScrollView scrollView;
    Audio122830ScrollRunnable(Audio122830 player, ScrollView scrollView) { this.player = player; this.scrollView = scrollView; }

    @Override
    public final void run() {
        // Only the vertical offset is restored. The horizontal position always returns to 0.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
