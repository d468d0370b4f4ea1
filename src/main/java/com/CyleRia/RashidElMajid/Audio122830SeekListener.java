/*
 * Seek bar listener for Audio122830 that sends user drags to AudioService.seekTo and updates the
 * time label; setProgress calls made by the updater report fromUser false and are ignored.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122830SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122830 player;
    Audio122830SeekListener(Audio122830 player) { this.player = player; }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. The time text follows the drag even when this playlist is not
        // playing, but seeking needs it to be.
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlaylistPlaying()) {
                this.player.audioService.seekTo(progress);
            }
            // Progress is formatted in the same units that getPosition feeds to the bar.
            this.player.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public final void onStopTrackingTouch(SeekBar seekBar) {}
}
