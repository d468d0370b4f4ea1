/*
 * Seek bar listener for Audio122829 that turns user drags into seekTo calls on the AudioService
 * and keeps the time label in step with the thumb; the touch start and stop callbacks do nothing.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122829ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio122829 activity;

    Audio122829ProgressSeekListener(Audio122829 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags seek; updater calls report false and do not loop back. The label still
        // updates when another playlist plays.
        if (flag && activity.audioService != null) {
            if (activity.isPlaylistPlaying())
                activity.audioService.seekTo(i);
            // The progress value goes straight to TimeFormatter, in the same units the updater
            // reads from getPosition.
            activity.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

}
