/*
 * Blinks a view held by Audio122786 by switching its visibility, keeping the on/off state in the
 * owner's blinkVisible field so successive runs alternate.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122786BlinkRunnable implements Runnable {

	/**
	 * Shared owner whose view and flag this runnable reads and writes.
	 */
	Audio122786 owner;

	Audio122786BlinkRunnable(Audio122786 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Each run applies the current flag and then flips it, so repeated runs alternate
		// visibility. A null view leaves the flag unchanged.
		if (owner.blinkView != null) {
			if (owner.blinkVisible) {
				owner.blinkView.setVisibility(View.VISIBLE);
			} else {
				owner.blinkView.setVisibility(View.INVISIBLE);
			}
			owner.blinkVisible = !owner.blinkVisible;
		}
	}
}
