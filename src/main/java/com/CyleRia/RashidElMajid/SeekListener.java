package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/**
 * Handles seek bar changes when user drags the progress slider.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122781 activity;

    SeekListener(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so setProgress calls from the progress updater never
        // trigger a seek.
        if (fromUser && activity.audioService != null) {
            // Seeks only when this playlist is the one playing, but the time label follows the
            // thumb either way.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // No action needed when tracking starts
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // No action needed when tracking stops
    }
}
