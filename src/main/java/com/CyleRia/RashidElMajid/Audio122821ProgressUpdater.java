/*
 * Runnable that copies the service's playback position into the seek bar and time text; it returns
 * without rescheduling when audioService or seekBar is null.
 */
package com.CyleRia.RashidElMajid;

final class Audio122821ProgressUpdater implements Runnable
{
	final Audio122821 activity;
	
	Audio122821ProgressUpdater(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int pos = activity.audioService.getPosition();
				
				// A position of -1 shows "0:00" instead of a formatted time. The bar clamps
				// negative progress to 0.
				if (pos != -1)
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(TimeFormatter.format(pos));
				} else
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText("0:00");
				}
				
				// Reschedules every 1000 ms only while playing. Once playback stops, the loop
				// ends.
				if (activity.audioService.isPlaying())
				{
					// It posts activity.positionUpdater, not this instance, so the loop continues
					// only while that field refers to this runnable.
					activity.seekBar.postDelayed(activity.positionUpdater, 1000);
				}
			}
		}
	}
}
