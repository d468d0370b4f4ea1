package com.CyleRia.RashidElMajid;

/**
 * Opens the info dialog with only title and description. Artist, album, year and comment are left
 * empty.
 */
final class TrackInfoRunnable implements Runnable {

	Audio122786 owner;
	AudioItem item;

	TrackInfoRunnable(Audio122786 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audio122786.access$5000(owner);

		// Called before the fields are filled, unlike the track info callback.
		Audio122786.access$5300(owner);

		owner.infoTitle = item.getTitle();
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoDescription = item.getDescription();

		Audio122786.access$4600(owner);

		owner.infoDialogShown = true;
		owner.showDialog(2);
	}
}
