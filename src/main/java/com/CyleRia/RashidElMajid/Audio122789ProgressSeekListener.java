/*
 * Seek bar listener for Audio122789 that turns user drags into player seeks and keeps the
 * current-time label in step; touch start and stop do nothing.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122789ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio122789 activity;

    Audio122789ProgressSeekListener(final Audio122789 audio122789) {
        this.activity = audio122789;
    }

    /**
     * Only user drags act. Progress set in code, e.g. by the progress updater, is ignored, so it
     * never seeks the player.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // With no bound service a drag moves only the bar; neither the player nor the label
            // changes.
            if (this.activity.audioService != null) {
                // The time label follows the drag even when another playlist is playing; only the
                // seek is skipped.
                if (this.activity.isPlayingPlaylist()) {
                    // The raw progress value is passed to seekTo unchanged, and the label formats
                    // that same value.
                    this.activity.audioService.seekTo(progress);
                }
                this.activity.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
