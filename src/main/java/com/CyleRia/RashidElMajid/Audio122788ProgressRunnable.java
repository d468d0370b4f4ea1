/*
 * Copies the playback service's position to the seek bar and the current-time text, then posts the
 * activity's progressUpdater on the seek bar one second later while the service is playing;
 * otherwise no further post is made.
 */
package com.CyleRia.RashidElMajid;

final class Audio122788ProgressRunnable implements Runnable {

    final Audio122788 activity;
    Audio122788ProgressRunnable(Audio122788 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar unchanged, but the time text shows
                // 0:00 instead of being formatted.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
