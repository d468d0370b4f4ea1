package com.CyleRia.RashidElMajid;

final class TrackInfoCallback5 implements TrackInfoListener {

	final Audio122789 activity;
	final AudioItem item;

	TrackInfoCallback5(Audio122789 activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	/**
	 * A null trackInfo still shows dialog 2, with artist, album and year blank. Only title and
	 * cover come from the item.
	 */
	public void onTrackInfoReceived(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		Audio122789.clearLoading(this.activity);
		this.activity.trackInfoTitle = this.item.getTitle();
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.getArtist();
			this.activity.trackInfoAlbum = trackInfo.getAlbum();
			this.activity.trackInfoYear = trackInfo.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		// Shoutcast is always cleared, whatever trackInfo holds.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoCover = this.item.getCover();
		Audio122789.updateTrackViews(this.activity);
		this.activity.showingTrackInfo = true;
		Audio122789.resetLoading(this.activity);
		this.activity.showDialog(2);
	}
}
