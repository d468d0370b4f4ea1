/*
 * Self-rescheduling tick that copies the AudioService position into Audio122829's seek bar and
 * time label. Each run does one update, and it needs both a service and a seek bar: when either is
 * null it does nothing, which also stops the loop.
 */
package com.CyleRia.RashidElMajid;

/**
 * Updates the seek bar and the current-time text from the service's
 * playback position. Re-posts itself with a 1-second delay while
 * playback is active.
 */
final class Audio122829ProgressUpdater implements Runnable {
    final Audio122829 player;
    Audio122829ProgressUpdater(Audio122829 player) { this.player = player; }

    @Override
    public final void run() {
        // The later re-post uses player.positionUpdater rather than this instance, so the loop
        // only continues through whatever that field holds.
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int pos = player.audioService.getPosition();
                // time always equals pos; both branches hand it to setProgress unchanged.
                int time = pos;
                // A position of -1 still goes to the seek bar unchanged, but the text shows 0:00
                // instead of a formatted time.
                if (pos != -1) {
                    player.seekBar.setProgress(time);
                    player.setCurrentTimeText(TimeFormatter.format(time));
                } else {
                    player.seekBar.setProgress(time);
                    player.setCurrentTimeText("0:00");
                }
                // Re-posts only while playing, so a pause or stop ends this loop until something
                // posts it again.
                if (player.audioService.isPlaying()) player.seekBar.postDelayed(player.positionUpdater, 1000L);
            }
        }
    }
}
