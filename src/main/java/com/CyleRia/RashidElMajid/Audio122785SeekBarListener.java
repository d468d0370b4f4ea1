/*
 * Turns user drags on the seek bar into seeks on the playback service and keeps the time label
 * with the thumb. The touch start and stop callbacks do nothing.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122785SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122785 activity;

    Audio122785SeekBarListener(Audio122785 audio122785) {
        this.activity = audio122785;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here. Programmatic setProgress calls from the updater do not seek.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                // The service seeks only when a playlist is playing, but the time label follows
                // the drag either way.
                this.activity.audioService.seekTo(progress);
            }
            // Progress is in the same unit as getPosition, which the updater writes into the bar,
            // so it is formatted the same way.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
