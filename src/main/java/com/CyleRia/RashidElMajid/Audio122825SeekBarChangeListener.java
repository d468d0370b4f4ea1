/*
 * Listener for Audio122825's seek bar that acts only on progress changes. A drag hands each new
 * progress value to the service's seekTo and shows it in the current-time label. These are the
 * same values the progress loop writes from getPosition.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/** Handles user-initiated seeking on the progress bar */
final class Audio122825SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122825 activity;
    Audio122825SeekBarChangeListener(Audio122825 activity) { this.activity = activity; }
    /**
     * Touch start and stop need no action; seeking happens on each change.
     */
    @Override public final void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public final void onStopTrackingTouch(SeekBar seekBar) { }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from code reports fromUser false, so updates from the progress loop never
        // seek.
        if (fromUser && activity.audioService != null) {
            // Seeks only when the playlist is playing; the time label updates either way.
            if (activity.isPlayingPlaylist()) activity.audioService.seekTo(progress);
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }
}
