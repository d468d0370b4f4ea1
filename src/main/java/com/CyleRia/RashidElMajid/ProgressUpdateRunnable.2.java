package com.CyleRia.RashidElMajid;

final class ProgressUpdateRunnable implements Runnable {
    final Audio122780 audio;

    ProgressUpdateRunnable(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int seekPosition = audio.audioService.getCurrentPosition();
                // -1 means there is no position. The bar still receives -1, and the label reads
                // 0:00.
                if (seekPosition != -1) {
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTime(Audio122780.formatTime(seekPosition));
                } else {
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // Reposts itself every 1000 ms, but only while playing, so the loop ends on
                    // pause or stop.
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar, only the playback state is refreshed.
                Audio122780.refreshPlaybackState();
            }
        }
    }
}
