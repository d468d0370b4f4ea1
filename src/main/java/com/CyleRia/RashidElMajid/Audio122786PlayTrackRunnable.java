/*
 * Carries an item and its stream metadata to the owner as a single Runnable, so the switch from
 * dialog 3 to dialog 2 can be posted and run later.
 */
package com.CyleRia.RashidElMajid;

/**
 * Closes dialog 3, fills the info for the item, then opens dialog 2.
 */
final class Audio122786PlayTrackRunnable implements Runnable {

	final Audio122786 audio;
	final StreamMetadata callback;
	final AudioItem item;

	Audio122786PlayTrackRunnable(Audio122786 audio, AudioItem item, StreamMetadata callback) {
		this.audio = audio;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.fillTrackInfo(item, callback);
		// Resets the saved scroll so the new dialog starts at the top.
		audio.infoScrollY = 0;

		// Set before showDialog(2). The dialog's cancel and OK listeners clear it again.
		audio.infoDialogShown = true;
		audio.showDialog(2);
	}
}
