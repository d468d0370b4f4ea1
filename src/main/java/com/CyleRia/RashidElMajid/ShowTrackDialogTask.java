package com.CyleRia.RashidElMajid;

/**
 * Shows dialog 2 with only the item's title and cover; artist, album, year and shoutcast are
 * blanked.
 */
final class ShowTrackDialogTask implements Runnable {

	final Audio122789 activity;
	final AudioItem item;

	ShowTrackDialogTask(Audio122789 audio122789, AudioItem audioItem) {
		this.activity = audio122789;
		this.item = audioItem;
	}

	@Override
	public void run() {
		// Dialog 3 is removed before dialog 2 is shown.
		this.activity.removeDialog(3);
		Audio122789.clearLoading(this.activity);
		Audio122789.resetLoading(this.activity);
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoCover = this.item.getCover();
		Audio122789.updateTrackViews(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
