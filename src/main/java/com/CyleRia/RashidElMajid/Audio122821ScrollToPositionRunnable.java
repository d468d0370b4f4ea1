/*
 * Runnable that restores the given ScrollView's vertical position from the activity's saved
 * trackInfoScrollY.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122821ScrollToPositionRunnable implements Runnable
{
	final Audio122821 activity;
	/**
	 * The view is fixed at construction, while the offset comes from the activity each time run is
	 * called.
	 */
	final ScrollView scrollView;
	
	Audio122821ScrollToPositionRunnable(Audio122821 activity, ScrollView scrollView)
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
