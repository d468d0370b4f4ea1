/*
 * Seek bar callback that seeks the player service and updates the time label when the user drags
 * the bar. Touch start and stop are ignored.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/**
 * Acts only on changes made by the user, so progress set by the update loop does not seek again.
 */
final class Audio122833SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio122833 activity;

    Audio122833SeekBarListener(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // b is the fromUser flag and n the new progress, in the same unit that getPosition feeds
        // to the bar. With no service, even the label stays as it is.
        if (b && this.activity.audioService != null) {
            // The service seeks only while the playlist is playing. The time label follows the
            // thumb either way.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(n);
            }
            this.activity.setCurrentTime(TimeFormatter.format(n));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
