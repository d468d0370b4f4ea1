package com.CyleRia.RashidElMajid;

final class ShowTrackRunnable implements Runnable {
	final Audio122776 audio;

	final AudioItem item;

	final StreamMetadata metadata;

	ShowTrackRunnable(final Audio122776 audio1, final AudioItem item1, final StreamMetadata streamMetadata) {
		this.audio = audio1;
		this.item = item1;
		this.metadata = streamMetadata;
	}
	/**
	 * Track info is filled in and its scroll position reset before dialog 2 is shown.
	 */
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.fillTrackInfo(this.item, this.metadata);
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
