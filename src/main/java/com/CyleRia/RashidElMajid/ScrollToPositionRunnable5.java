package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable
{
	final Audio122820 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable5(Audio122820 activity, ScrollView scrollView)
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
