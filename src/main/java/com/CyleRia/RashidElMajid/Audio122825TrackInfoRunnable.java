/*
 * Shows track info for an item when nothing was fetched. It first clears the pending task and
 * item, so the request counts as finished. It then fills the info fields from the item and opens
 * dialog 2 scrolled to the top.
 */
package com.CyleRia.RashidElMajid;

final class Audio122825TrackInfoRunnable implements Runnable {
	final Audio122825 activity;
	final AudioItem item;

	Audio122825TrackInfoRunnable(Audio122825 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only the item's title and description; artist, album, year and Shoutcast are
	 * left empty.
	 */
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.infoTask = null;
		this.activity.trackInfoItem = null;
		this.activity.trackInfoTitle = item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = item.getDescription();

		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
