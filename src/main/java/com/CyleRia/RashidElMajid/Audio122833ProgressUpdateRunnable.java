/*
 * Progress tick for the seek bar. It reads the service position, shows it on the bar and the time
 * label, and reschedules itself through the seek bar's handler.
 */
package com.CyleRia.RashidElMajid;

/**
 * Updates the seek bar and time label from the service position. It posts itself again only while
 * playing.
 */
final class Audio122833ProgressUpdateRunnable implements Runnable {
    final Audio122833 activity;

    Audio122833ProgressUpdateRunnable(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void run() {
        // With no service or no seek bar the run ends without rescheduling, so the update loop
        // stops.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    // The bar is given -1 as well; only the label text differs between the two
                    // branches.
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                // The runnable posted is activity.progressUpdater, not this instance, so the loop
                // continues through whatever that field holds.
                if (this.activity.audioService.isPlaying()) {
                    // Repeats every 1000 ms. Once playback stops the loop ends, and something else
                    // must post it again.
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
