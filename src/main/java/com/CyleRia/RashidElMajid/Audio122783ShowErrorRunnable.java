/*
 * Handles a failed asset tag lookup by clearing Audio122783's pending lookup and showing the info
 * dialog with the item's own text.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shown when Audio122783 cannot open an asset's tags: the track info dialog (2) replaces the
 * progress dialog (3) with only the item's title and description.
 */
final class Audio122783ShowErrorRunnable implements Runnable {
	final Audio122783 activity;
	final AudioItem item;

	Audio122783ShowErrorRunnable(final Audio122783 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// The progress dialog goes first, so the two dialogs never overlap.
		activity.removeDialog(3);
		activity.pendingTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Reset so the new text opens at the top rather than at an earlier item's offset.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
