/*
 * Copies the AudioService position into Audio122830's seek bar and time label once per run; with
 * no service or no seek bar it does nothing, and the loop stops.
 */
package com.CyleRia.RashidElMajid;

/**
 * Re-posts itself every second, and only while the service is playing.
 */
final class Audio122830ProgressUpdater implements Runnable {
    final Audio122830 player;
    Audio122830ProgressUpdater(Audio122830 player) { this.player = player; }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int pos = this.player.audioService.getPosition();
                int time = pos;
                // A position of -1 still goes to the seek bar, but the text shows 0:00.
                if (pos != -1) {
                    this.player.seekBar.setProgress(time);
                    this.player.setCurrentTimeText(TimeFormatter.format(time));
                } else {
                    this.player.seekBar.setProgress(time);
                    this.player.setCurrentTimeText("0:00");
                }
                // The re-post goes through player.positionUpdater, so the loop continues only
                // through whatever that field holds; a pause or stop ends it until something posts
                // it again.
                if (this.player.audioService.isPlaying()) this.player.seekBar.postDelayed(this.player.positionUpdater, 1000L);
            }
        }
    }
}
