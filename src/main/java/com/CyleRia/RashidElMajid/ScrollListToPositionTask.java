/*
 * Scrolls the given ScrollView to x 0 and Audio122789's trackInfoScrollY. The offset is read when
 * run, not when constructed.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollListToPositionTask implements Runnable {

	final Audio122789 activity;
	final ScrollView scrollView;

	ScrollListToPositionTask(Audio122789 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
