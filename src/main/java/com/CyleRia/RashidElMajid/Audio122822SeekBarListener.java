/*
 * Listener that turns a user's drag of the seek bar into a seek on audioService and mirrors the
 * position in the time label; the touch start and stop callbacks are empty.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122822SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio122822 activity;
	
	Audio122822SeekBarListener(Audio122822 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// fromUser excludes programmatic setProgress calls, such as the periodic position update,
		// so those never seek.
		if (fromUser && activity.audioService != null)
		{
			// Seeks only when this playlist is the one playing. The time text updates either way.
			if (activity.isPlayingPlaylist())
			{
				activity.audioService.seekTo(progress);
			}
			
			// The label follows the drag even when no seek happens, so it can show a position the
			// player is not at.
			activity.setTimeCurrent(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		
	}
}
