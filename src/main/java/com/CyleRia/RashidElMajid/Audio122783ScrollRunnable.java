/*
 * Restores the vertical scroll of the track info text when run, using the offset kept in
 * trackInfoScrollY.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Scrolls Audio122783's track info to its kept vertical offset once the text is laid out.
 */
final class Audio122783ScrollRunnable implements Runnable {
	final Audio122783 activity;
	final ScrollView view;

	Audio122783ScrollRunnable(final Audio122783 activity, final ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		// x stays 0; only the vertical offset is kept.
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
