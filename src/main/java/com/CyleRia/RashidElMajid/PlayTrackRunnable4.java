package com.CyleRia.RashidElMajid;

/**
 * Closes dialog 3, fills the info for the item, then opens dialog 2.
 */
final class PlayTrackRunnable4 implements Runnable {

	final Audio122786 audio;
	final StreamMetadata callback;
	final AudioItem item;

	PlayTrackRunnable4(Audio122786 audio, AudioItem item, StreamMetadata callback) {
		this.audio = audio;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio122786.access$3200(audio, item, callback);
		Audio122786.access$4600(audio);

		// Set before showDialog(2). The dialog's cancel and OK listeners clear it again.
		audio.infoDialogShown = true;
		audio.showDialog(2);

		Audio122786.access$4100(audio, item.getId());
	}
}
