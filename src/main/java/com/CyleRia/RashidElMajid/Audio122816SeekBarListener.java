/*
 * Listener that turns user drags on the seek bar into seek requests on the bound audio service,
 * using the bar's progress as the seek position.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/**
 * Seeks the service when the user moves the seek bar.
 */
final class Audio122816SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122816 audio;

    Audio122816SeekBarListener(Audio122816 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes made in code, such as the updater's setProgress, and changes without a
        // bound service.
        if (fromUser && audio.audioService != null) {
            final boolean isPlaying = audio.isPlayingPlaylist();
            // Seeks only when this playlist is the one playing; the time label updates either way.
            if (isPlaying)
                audio.audioService.seekTo(progress);
            // The label is built from the raw progress, so seek bar progress and the time shown
            // are in one unit.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Nothing happens on touch start or stop; seeking follows every move of the thumb in
     * onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
