/*
 * Copies the audio service's position into Audio122789's seek bar and time label. While playback
 * continues, it reposts activity.progressUpdater on the seek bar 1000 ms later, giving a
 * once-a-second refresh loop.
 */
package com.CyleRia.RashidElMajid;

final class ProgressUpdateTask implements Runnable {
    final Audio122789 activity;

    ProgressUpdateTask(final Audio122789 audio122789) {
        this.activity = audio122789;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int i = this.activity.audioService.getPosition();
                // For a position of -1 the label reads 0:00 instead of a formatted time.
                if (i != -1) {
                    this.activity.seekBar.setProgress(i);
                    this.activity.setCurrentTime(TimeFormatter.format(i));
                } else {
                    this.activity.seekBar.setProgress(i);
                    this.activity.setCurrentTime("0:00");
                }
                // Rescheduling only while playing lets the loop end on its own when playback
                // pauses or stops; something else must post it again to resume updates.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
