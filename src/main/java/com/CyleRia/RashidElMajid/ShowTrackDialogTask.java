/*
 * Runs on Audio122789. It closes dialog 3, drops the pending infoTask and trackInfoItem, and fills
 * the info fields from the item alone. It then opens dialog 2 scrolled to the top.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast are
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
		this.activity.removeDialog(3);
		// With infoTask null, a later cancel handled by CancelTaskOnCancel finds no task and does
		// nothing.
		this.activity.infoTask = null;
		this.activity.trackInfoItem = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		// Zero makes ScrollListToPositionTask show the text from its top.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
