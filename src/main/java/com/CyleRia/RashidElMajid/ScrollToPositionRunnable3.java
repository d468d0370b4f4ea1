package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {

	Audio122786 owner;
	ScrollView scroll;

	ScrollToPositionRunnable3(Audio122786 owner, ScrollView scroll) {
		this.owner = owner;
		this.scroll = scroll;
	}

	@Override
	public final void run() {
		// infoScrollY is read at run time, not at construction, so the latest value is used.
		scroll.scrollTo(0, owner.infoScrollY);
	}
}
