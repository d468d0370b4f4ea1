/*
 * Restores Audio122813's saved track info scroll offset on a given ScrollView when run.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122813ScrollToPositionRunnable implements Runnable {
    Audio122813ScrollToPositionRunnable(Audio122813 activity, ScrollView scrollView) {
		    this.activity = activity;
		    this.scrollView = scrollView;
		  }

	@Override
	public final void run() {
		// Restores the saved vertical offset. The horizontal offset is always set to 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
	/**
	 * trackInfoScrollY is read when run executes, not when the runnable is built, so a later
	 * change to it is used.
	 */
	final Audio122813 activity;
	final ScrollView scrollView;
}
