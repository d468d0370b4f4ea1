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
	 * Track info and position are filled in before dialog 2 is shown, and the artwork is updated
	 * last.
	 */
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.updateTrackInfo(this.item, this.metadata);
		this.audio.updatePos();
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		this.audio.updateArt(this.item.getArtwork());
	}
}
