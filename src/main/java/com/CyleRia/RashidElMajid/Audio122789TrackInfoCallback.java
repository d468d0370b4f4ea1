/*
 * Completion callback of a track info lookup for one AudioItem. It fills Audio122789's trackInfo
 * fields from the result and the item, then replaces dialog 3 with dialog 2.
 */
package com.CyleRia.RashidElMajid;

final class Audio122789TrackInfoCallback implements TrackInfoListener {

	final Audio122789 activity;
	final AudioItem item;

	Audio122789TrackInfoCallback(Audio122789 activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	/**
	 * A null trackInfo still shows dialog 2, with artist, album and year blank. Only title and
	 * description come from the item.
	 */
	public void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		// infoTask is nulled so the activity no longer holds the finished lookup.
		this.activity.infoTask = null;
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
		this.activity.trackInfoDescription = this.item.getDescription();
		// Each new info display starts scrolled to the top, and trackInfoItem is cleared before
		// dialog 2 is shown.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.trackInfoItem = null;
		this.activity.showDialog(2);
	}
}
