/*
 * Copies the playback service's position to the seek bar and the elapsed-time label. While
 * playback continues, it posts the activity's seekBarUpdater to run again one second later.
 */
package com.CyleRia.RashidElMajid;

/**
 * Moves the seek bar and the time label to the service's playback position.
 */
final class Audio122823ProgressUpdateRunnable
implements Runnable {

    Audio122823ProgressUpdateRunnable(Audio122823 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                // With no service or no seek bar, nothing updates and nothing is posted again.
                int progressTime = this.activity.audioService.getPosition();
                // A position of -1 shows the label as "0:00".
                if (progressTime != -1) {
                    this.activity.seekBar.setProgress(progressTime);
                    this.activity.setCurrentTime(Audio122823.formatTime(progressTime));
                } else {
                    // The -1 still goes to setProgress, and a SeekBar clamps it to its minimum.
                    this.activity.seekBar.setProgress(progressTime);
                    this.activity.setCurrentTime("0:00");
                }
                // Reposts every 1000 ms only while playing. After a stop the loop must be posted
                // again.
                if (this.activity.audioService.isPlaying())
                        this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000L);
            }
        }
    }

    final Audio122823 activity;
}
