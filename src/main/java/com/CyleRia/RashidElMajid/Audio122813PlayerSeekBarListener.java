/*
 * Turns user drags on Audio122813's seek bar into seeks on the bound audioService and keeps the
 * current-time label in step with the thumb.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122813PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122813 activity;

    Audio122813PlayerSeekBarListener(Audio122813 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here. Progress set by the position updater arrives with fromUser
        // false, so it never triggers a seek.
        if (fromUser && this.activity.audioService != null) {
            // Seeks only while the playlist is playing; the time label follows the thumb either
            // way.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }

            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }

    }

    /**
     * The start and stop of a touch need no action, because seeking happens on each progress
     * change during the drag.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
