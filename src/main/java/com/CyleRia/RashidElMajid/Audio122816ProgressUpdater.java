/*
 * Copies the playback service's position into the seek bar and the current time label. While the
 * service reports playing, it schedules itself again on the seek bar every 1000 ms, so the loop
 * ends by itself once playback stops or pauses.
 */
package com.CyleRia.RashidElMajid;

final class Audio122816ProgressUpdater implements Runnable {
    final Audio122816 activity;

    Audio122816ProgressUpdater(Audio122816 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no service or no seek bar nothing is updated and nothing is re-posted, which also
        // ends the loop.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 shows "0:00" in the label instead of a formatted time.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // This re-posts whatever runnable activity.progressUpdater holds at the time,
                    // not necessarily this instance.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
