/*
 * Keeps the seek bar and elapsed-time label in step with playback. Each run copies the service
 * position into both, then reposts the activity's seekUpdater one second later while audio plays.
 * Without a service or a seek bar, the run does nothing and the chain stops.
 */
package com.CyleRia.RashidElMajid;

final class Audio122828ProgressUpdateRunnable implements Runnable {

    final Audio122828 activity;

    Audio122828ProgressUpdateRunnable(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null)
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 shows "0:00". ProgressBar clamps the progress to its range.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                // Reposts once a second only while playing. After a pause, something else must
                // restart it.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
    }
}
