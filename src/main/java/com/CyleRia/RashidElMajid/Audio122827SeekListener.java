/*
 * Seek bar listener for an Audio122827 activity. A user drag becomes a seek in the service and an
 * update of the time label; changes made by code are ignored. Touch start and stop need no action.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122827SeekListener implements SeekBar.OnSeekBarChangeListener { 
    Audio122827SeekListener(Audio122827 activity) { 
        this.activity = activity;
    } 
    
    final Audio122827 activity;
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
        // Only user drags are handled; setProgress calls from the progress updater arrive with
        // fromUser false and are ignored.
        if (fromUser && activity.audioService != null) { 
            // The service seeks only when it plays this playlist, but the time label follows the
            // thumb either way.
            if (activity.isPlayingOurPlaylist()) activity.audioService.seekTo(progress); 
            // The same raw progress value goes to both seekTo and TimeFormatter, so the label
            // shows the position the user dragged to.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop are empty, so seeking happens on every change during the drag, not once
     * at the end.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { 
    } 
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { 
    }
}
