/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with a horizontal offset of 0.
 * Holding both references lets it be posted and run after the view is laid out.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122825ScrollToPositionRunnable implements Runnable {
	final ScrollView scrollView;
	final Audio122825 activity;

	Audio122825ScrollToPositionRunnable(Audio122825 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	/**
	 * Reads trackInfoScrollY when run, not when created, so the latest saved offset applies.
	 */
	@Override
	public final void run() {
		scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
