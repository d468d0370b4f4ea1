/*
 * Lets the user scrub the current track from a seek bar. A drag seeks the activity's audio service
 * to the new position, but only while the service plays the activity's own playlist, and the
 * elapsed-time label follows the drag in either case. Touch start and stop need no handling.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122828ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio122828 activity;

    Audio122828ProgressSeekListener(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags seek; setProgress calls from the updater report false and do not loop
        // back. The time label still updates when another playlist plays.
        if (flag && activity.audioService != null) {
            if (activity.isPlayingOurPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

}
