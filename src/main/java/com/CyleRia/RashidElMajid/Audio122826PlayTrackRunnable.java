/*
 * Replaces dialog 3 with dialog 2 after applying an item's stream metadata to the activity.
 */
package com.CyleRia.RashidElMajid;

final class Audio122826PlayTrackRunnable implements Runnable {
	final Audio122826 activity;
	final AudioItem item;
	final StreamMetadata result;

	Audio122826PlayTrackRunnable(Audio122826 activity, AudioItem item, StreamMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.applyTrackMetadata(item, result);

		// Scroll position and showingTrackInfo are set before showDialog(2), so the dialog opens
		// with them in place.
		this.activity.scrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
