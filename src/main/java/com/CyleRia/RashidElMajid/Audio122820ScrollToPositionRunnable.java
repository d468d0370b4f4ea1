/*
 * Restores a ScrollView to the vertical offset held in the activity's trackInfoScrollY.
 * Audio122820TrackInfoUpdater sets that offset to 0 before it shows dialog 2.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122820ScrollToPositionRunnable implements Runnable
{
	final Audio122820 activity;
	final ScrollView scrollView;
	
	Audio122820ScrollToPositionRunnable(Audio122820 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		// Reads trackInfoScrollY when run, not when constructed. The horizontal offset is always
		// 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
