/*
 * Runnable that reads audioService.getPosition once per run and writes it to the seek bar and time
 * label. It then reposts the activity's seekUpdater, not necessarily this instance; with no
 * service or no seek bar it returns without rescheduling.
 */
package com.CyleRia.RashidElMajid;

/**
 * Moves the seek bar and the time label to the service's playback position.
 */
final class Audio122822ProgressUpdateRunnable
implements Runnable {

    Audio122822ProgressUpdateRunnable(Audio122822 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progressTime = this.activity.audioService.getPosition();
                // A position of -1 shows the label as "0:00".
                if (progressTime != -1) {
                    this.activity.seekBar.setProgress(progressTime);
                    this.activity.setTimeCurrent(TimeFormatter.format(progressTime));
                } else {
                    // -1 is still passed to setProgress, and ProgressBar clamps it to its minimum
                    // of 0.
                    this.activity.seekBar.setProgress(progressTime);
                    this.activity.setTimeCurrent("0:00");
                }
                // Reposts itself every 1000 ms only while playing. Once playback stops the loop
                // ends and has to be posted again.
                if (this.activity.audioService.isPlaying())
                        this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
            }
        }
    }

    final Audio122822 activity;
}
