/*
 * Shows Audio122815's track info dialog from the item's title and description when its tags could
 * not be read, replacing the dialog that reports the read in progress.
 */
package com.CyleRia.RashidElMajid;

/**
 * Audio122815 could not open an asset track to read its tags: the track info dialog still shows,
 * with the item's title and description only.
 */
final class MetadataErrorRunnable implements Runnable {
	final Audio122815 activity;
	final AudioItem item;

	MetadataErrorRunnable(Audio122815 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(Audio122815.DIALOG_GETTING_TRACK_INFO);
		activity.trackInfoTitle = item.getTitle();
		// Cleared so the tags of a track shown earlier do not linger in the dialog.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(Audio122815.DIALOG_TRACK_INFO);
	}
}
