/*
 * Turns user drags on the seek bar into seeks on the activity's playback service. It also keeps
 * the time label in step with the thumb.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the bar.
 */
final class Audio122823SeekBarListener
implements SeekBar.OnSeekBarChangeListener {
    Audio122823SeekBarListener(Audio122823 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false, so the progress updater never
        // triggers a seek.
        if (fromUser && this.activity.audioService != null) {
            // The service seeks only while this activity's playlist is playing, but the time label
            // follows the drag either way.
            if (this.activity.isPlayingPlaylist())
                this.activity.audioService.seekTo(progress);
            // The label shows the dragged progress even when no seek was sent.
            this.activity.setCurrentTime(
                    Audio122823.formatTime(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because the seek is sent on every progress change
     * during the drag.
     */
    public final void onStartTrackingTouch(SeekBar sb) {}
    public final void onStopTrackingTouch(SeekBar sb) {}

    final Audio122823 activity;
}
