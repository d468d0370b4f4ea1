package com.CyleRia.RashidElMajid;

final class TrackInfoCallback9 implements TrackInfoListener {
	final Audio122825 activity;
	final AudioItem item;

	TrackInfoCallback9(Audio122825 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		this.activity.resetTrackInfo();
		this.activity.trackInfoTitle = item.getTitle();
		// A null trackInfo yields empty artist, album and year, never null.
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.getArtist();
			this.activity.trackInfoAlbum = trackInfo.getAlbum();
			this.activity.trackInfoYear = trackInfo.getYear();
		}
		else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}

		// Shoutcast is always blank here; title and URL come from the item, not trackInfo.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoUrl = item.getUrl();

		this.activity.prepareTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.resetInfoState();
		this.activity.showDialog(2);
	}
}
