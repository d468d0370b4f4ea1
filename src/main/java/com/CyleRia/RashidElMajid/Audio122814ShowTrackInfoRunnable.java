/*
 * Opens dialog 2 without fetched details: it removes dialog 3, clears gettingTrackInfo and
 * infoTask, fills the title and description from the item, and sets showingTrackInfo first.
 */
package com.CyleRia.RashidElMajid;

final class Audio122814ShowTrackInfoRunnable implements Runnable {
	Audio122814ShowTrackInfoRunnable(Audio122814 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		activity.gettingTrackInfo = null;
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		// Artist, album, year and shoutcast become empty strings, not null.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;

		activity.showDialog(2);
	}
	final Audio122814 activity;
	final AudioItem item;
}
