package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    ScrollToPositionRunnable4(Audio122813 activity, ScrollView scrollView) {
		    this.activity = activity;
		    this.scrollView = scrollView;
		  }

	@Override
	public final void run() {
		// Restores the saved vertical offset. The horizontal offset is always set to 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
	final Audio122813 activity;
	final ScrollView scrollView;
}
