/*
 * Receives the track info looked up for one AudioItem. It closes dialog 3, clears infoTask, fills
 * the activity's track-info fields from the item and the result, then opens dialog 2 scrolled to
 * the top.
 */
package com.CyleRia.RashidElMajid;

final class Audio122825TrackInfoCallback implements TrackInfoListener {
	final Audio122825 activity;
	final AudioItem item;

	Audio122825TrackInfoCallback(Audio122825 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		this.activity.infoTask = null;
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

		// Shoutcast is always blank here; title and description come from the item, not trackInfo.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = item.getDescription();

		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		// trackInfoItem is cleared just before the dialog opens, the same step the cancel listener
		// performs, so no request remains pending.
		this.activity.trackInfoItem = null;
		this.activity.showDialog(2);
	}
}
