/*
 * Seek bar listener that turns a user's drag into a seek on the playback service and updates the
 * current-time text to the dragged position; the touch start and stop callbacks do nothing.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122821SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio122821 activity;
	
	Audio122821SeekBarListener(Audio122821 activity)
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
			// Seeks only when the service plays this playlist. The time text updates either way.
			if (activity.isServicePlayingPlaylist())
			{
				activity.audioService.seekTo(progress);
			}
			
			// The label follows the drag even when no seek happens, so it can show a position the
			// player is not at.
			activity.setCurrentTimeText(TimeFormatter.format(progress));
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
