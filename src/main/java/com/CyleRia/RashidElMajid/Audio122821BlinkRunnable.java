/*
 * Blinks the activity's current-time view: each run flips its visibility through the activity's
 * shared blinkVisible field, so a steady blink depends on the caller running this again and again.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122821BlinkRunnable implements Runnable
{
	final Audio122821 activity;
	
	Audio122821BlinkRunnable(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// While the view is null nothing happens, and blinkVisible keeps its value until the view
		// exists.
		if (activity.currentTimeView != null)
		{
			// Toggles on each run: false hides the time view and the next run shows it. Nothing
			// here reposts.
			if (activity.blinkVisible)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
