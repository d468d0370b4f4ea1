/*
 * Moves a ScrollView to the vertical offset saved in the owner, with horizontal scroll kept at 0.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122786ScrollToPositionRunnable implements Runnable {

	Audio122786 owner;
	/**
	 * The view to scroll, fixed at construction.
	 */
	ScrollView scroll;

	Audio122786ScrollToPositionRunnable(Audio122786 owner, ScrollView scroll) {
		this.owner = owner;
		this.scroll = scroll;
	}

	@Override
	public final void run() {
		// infoScrollY is read at run time, not at construction, so the latest value is used.
		scroll.scrollTo(0, owner.infoScrollY);
	}
}
