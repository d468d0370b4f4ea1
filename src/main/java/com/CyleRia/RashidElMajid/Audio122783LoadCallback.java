/*
 * Receives the tag lookup result for one item, clears Audio122783's pending lookup, fills the
 * track info fields and opens the info dialog.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows the tags of one asset or file track in Audio122783's track info dialog (2), in place of
 * the progress dialog (3). A null info shows empty artist, album and year.
 */
final class Audio122783LoadCallback implements TrackInfoListener {
	final Audio122783 activity;
	final AudioItem item;

	Audio122783LoadCallback(final Audio122783 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		// The progress dialog goes first, so it is never shown together with the info dialog.
		activity.removeDialog(3);
		activity.pendingTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = info != null ? info.getArtist() : "";
		activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
		activity.trackInfoYear = info != null ? info.getYear() : "";
		// A tag lookup carries no stream status, so the stream text is always empty on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// onPrepareDialog fills the dialog from these fields while showingTrackInfo is set.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
