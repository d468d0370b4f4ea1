/*
 * Polls the player position for Audio122812's seek bar and time label, and reschedules itself
 * while playback runs. It reads the activity's audioService and seekBar and reposts
 * positionUpdater through the seek bar, so each later run happens on the UI thread.
 */
package com.CyleRia.RashidElMajid;

final class Audio122812ProgressUpdateRunnable implements Runnable {
    final Audio122812 activity;

    Audio122812ProgressUpdateRunnable(Audio122812 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // If either audioService or seekBar is null, the runnable returns without reposting, so
        // the polling loop ends until it is posted again.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // -1 means there is no position. The bar still receives it, which SeekBar clamps
                // to 0, and the label shows 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                // positionUpdater is reposted every second only while playing. Once playback
                // stops, updates end until something posts it again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
                }
            }
        }

    }
}
