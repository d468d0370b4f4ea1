package com.CyleRia.RashidElMajid;

final class TrackInfoRunnable5 implements Runnable {
	final Audio122825 activity;
	final AudioItem item;

	TrackInfoRunnable5(Audio122825 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only the item's title and URL; artist, album, year and Shoutcast are
	 * left empty.
	 */
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.resetTrackInfo();
		this.activity.resetInfoState();
		this.activity.trackInfoTitle = item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoUrl = item.getUrl();

		this.activity.prepareTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
