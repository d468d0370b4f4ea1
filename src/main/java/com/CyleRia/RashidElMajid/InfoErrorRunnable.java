/*
 * Removes dialog 3 from the owner and shows a long toast saying the track info could not be
 * fetched.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class InfoErrorRunnable implements Runnable {

	Audio122786 owner;

	InfoErrorRunnable(Audio122786 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
