/*
 * Receives loaded track info for one item, drops the finished task and fills the owner's shared
 * info fields before the info dialog opens.
 */
package com.CyleRia.RashidElMajid;

/**
 * Fills the info fields from loaded track info and opens dialog 2.
 */
final class Audio122786TrackInfoCallback implements TrackInfoListener {

	Audio122786 owner;
	AudioItem item;

	Audio122786TrackInfoCallback(Audio122786 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		// Cleared so that a later cancel of dialog 3 finds no task to cancel.
		owner.infoTask = null;

		owner.infoTitle = item.getTitle();
		// A null trackInfo still opens the dialog, with artist, album and year blank.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.getArtist();
			owner.infoAlbum = trackInfo.getAlbum();
			owner.infoYear = trackInfo.getYear();
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		// The comment field is always blank here, even when trackInfo is present.
		owner.infoComment = "";
		owner.infoDescription = item.getDescription();

		owner.infoScrollY = 0;

		// Set before showDialog(2). The cancel and OK listeners clear it.
		owner.infoDialogShown = true;

		owner.infoItem = null;

		owner.showDialog(2);
	}
}
