/*
 * Replaces dialog 3 with dialog 2 after filling the owner's track info from the item and callback,
 * then marks the track info as shown.
 */
package com.CyleRia.RashidElMajid;

final class QueuedPlayRunnable implements Runnable {

	final Audio122787 audio;
	final AudioItem item;
	final StreamMetadata callback;

	QueuedPlayRunnable(Audio122787 audio, AudioItem item, StreamMetadata callback) {
		this.audio = audio;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.fillTrackInfo(item, callback);

		audio.mShowingTrackInfo = true;
		audio.showDialog(2);
	}
}
