/*
 * Posted to run later, it reads activity.trackInfoScrollY only when it runs, so it uses the offset
 * current at that moment; x stays 0. ShowErrorRunnable resets the offset to 0, so its dialog
 * starts at the top.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Scrolls Audio122782's track info to its kept vertical offset once the text is laid out.
 */
final class ScrollToEndRunnable implements Runnable {
	final Audio122782 activity;
	final ScrollView view;

	ScrollToEndRunnable(final Audio122782 activity, final ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
