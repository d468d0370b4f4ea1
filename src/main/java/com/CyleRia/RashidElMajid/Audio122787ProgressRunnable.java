/*
 * Periodic progress updater. Each run copies the service's position into the seek bar and the
 * current time label, then reposts itself one second later while the service reports playing.
 * Without a service or seek bar it does nothing, which also ends the repost chain.
 */
package com.CyleRia.RashidElMajid;

final class Audio122787ProgressRunnable implements Runnable {

    final Audio122787 activity;
    Audio122787ProgressRunnable(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {
        if (activity.mAudioService != null) {
            if (activity.mSeekBar != null) {
                // The position is read once per tick, so the bar and the label show the same
                // value.
                int position = activity.mAudioService.getPosition();
                // A position of -1 still goes to the bar, but the label shows 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    activity.mSeekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    activity.mSeekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.mAudioService.isPlaying()) {
                    // Reposts itself every second only while playing, so updates stop once
                    // playback stops.
                    activity.mSeekBar.postDelayed(activity.mProgressRunnable, 1000L);
                }
            }
        }
    }
}
