/*
 * Copies the audio service's position, in milliseconds, into Audio122780's seek bar and
 * current-time label. While the service plays, it then posts audio.progressRunnable on the seek
 * bar for one second later. It does nothing when the service or the bar is null, and then posts
 * nothing either. Audio122782 has the same job in SeekUpdateRunnable.
 */
package com.CyleRia.RashidElMajid;

final class SeekBarUpdater implements Runnable {
    final Audio122780 audio;

    SeekBarUpdater(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int seekPosition = audio.audioService.getPosition();
                // -1 means there is no position. The bar still receives -1, and the label reads
                // 0:00.
                if (seekPosition != -1) {
                    audio.seekBar.setProgress(seekPosition);
                    // TimeFormatter gives m:ss; for example 65000 shows as "1:05".
                    audio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // Reposts itself every 1000 ms, but only while playing, so the loop ends on
                    // pause or stop.
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            }
        }
    }
}
