/*
 * Refreshes the seek bar and the current-time text from the playback position, and schedules the
 * activity's position updater again one second later while playback continues.
 */
package com.CyleRia.RashidElMajid;

/**
 * Updates seek bar and time display periodically during playback.
 */
final class ProgressRunnable implements Runnable {
    final Audio122781 activity;

    ProgressRunnable(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // If the service is not bound, the updates stop here and no further run is scheduled.
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to setProgress, but the text shows "0:00" instead of a
            // formatted -1.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText("0:00");
            }
            // Once playback stops or pauses, nothing is reposted, so the periodic updates end.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
