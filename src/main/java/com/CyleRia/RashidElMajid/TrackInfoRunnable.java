/*
 * Replaces dialog 3 with dialog 2, which is built only from the item: its title and description
 * are used, the other info fields are blanked, the scroll is reset and the pending info task is
 * cleared.
 */
package com.CyleRia.RashidElMajid;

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
		owner.infoTask = null;

		owner.infoItem = null;

		owner.infoTitle = item.getTitle();
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoDescription = item.getDescription();

		owner.infoScrollY = 0;

		owner.infoDialogShown = true;
		owner.showDialog(2);
	}
}
