/*
 * Copies the playback service's position to the seek bar and the current-time label. While
 * playing, it posts the activity's positionUpdater to run again one second later.
 */
package com.CyleRia.RashidElMajid;

/** Periodically updates the seek bar and time display during playback */
final class Audio122824ProgressUpdateRunnable implements Runnable {
    final Audio122824 activity;
    Audio122824ProgressUpdateRunnable(Audio122824 activity) { this.activity = activity; }
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                // With no service or no seek bar, nothing updates and nothing is posted again.
                int currentProgress = activity.audioService.getPosition();
                // For -1 the label shows 0:00 instead of a formatted time.
                if (currentProgress != -1) {
                    activity.seekBar.setProgress(currentProgress);
                    activity.setTimeCurrent(TimeFormatter.format(currentProgress));
                } else {
                    // A SeekBar clamps setProgress(-1) to its minimum.
                    activity.seekBar.setProgress(currentProgress);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // Reposts only while playing, so once playback stops the loop ends until
                    // something posts it again.
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
