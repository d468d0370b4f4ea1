/*
 * Copies the service's playback position into the seek bar and the current-time label, then
 * reposts itself while playback continues, forming a one-second polling loop on the seek bar's
 * handler. With no service or no seek bar it returns without reposting, so the loop ends.
 */
package com.CyleRia.RashidElMajid;

final class Audio122785ProgressUpdateRunnable implements Runnable {
    final Audio122785 activity;

    Audio122785ProgressUpdateRunnable(Audio122785 audio122785) {
        this.activity = audio122785;
    }

    @Override
    public void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int msecs = this.activity.audioService.getPosition();
            // A position of -1 means none is available. The label shows 0:00 and SeekBar clamps
            // the negative progress to 0.
            if (msecs != -1) {
                this.activity.seekBar.setProgress(msecs);
                this.activity.setCurrentTime(TimeFormatter.format(msecs));
            } else {
                this.activity.seekBar.setProgress(msecs);
                this.activity.setCurrentTime("0:00");
            }
            // Rescheduled every 1000 ms only while playing, so the loop stops on pause or stop.
            if (this.activity.audioService.isPlaying()) {
                // The activity's progressUpdater field is what gets reposted, so the loop goes on
                // through whatever runnable that field holds.
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                return;
            }
            return;
        }
    }
}
