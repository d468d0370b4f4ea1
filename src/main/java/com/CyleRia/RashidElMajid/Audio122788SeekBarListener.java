/*
 * Seek bar listener that turns user drags into seeks on the activity's bound audio service and
 * keeps the current-time label in step with the thumb; the activity owns the service reference and
 * playlist state it reads.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122788SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio122788 activity;
    Audio122788SeekBarListener(Audio122788 _activity) {
        activity = _activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here. Progress set by the updater never triggers a seek.
        if (fromUser) {
            // With no bound service, drags change nothing, not even the time label.
            if (activity.audioService != null) {
                // Seeks only while the playlist plays, but the time label follows the thumb
                // whenever the service is bound.
                if (activity.isPlaylistPlaying()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setTimeCurrent(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar arg0) {
        // Nothing to do here
    }

    @Override
    public final void onStopTrackingTouch(SeekBar arg0) {
        // Nothing to do here
    }
}
