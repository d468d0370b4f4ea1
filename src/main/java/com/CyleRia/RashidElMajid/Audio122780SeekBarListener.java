/*
 * Seek bar listener that turns user drags into seeks on the activity's audio service and updates
 * the shown time; the start and stop touch callbacks do nothing.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122780SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122780 audio;

    Audio122780SeekBarListener(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here. Programmatic progress updates are ignored.
        if (fromUser && audio.audioService != null) {
            // Seeks only while the playlist is playing, but the time label follows the drag either
            // way.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The same progress value feeds both seekTo and TimeFormatter, so the bar's range sets
            // the units for both.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // No-op
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // No-op
    }
}
