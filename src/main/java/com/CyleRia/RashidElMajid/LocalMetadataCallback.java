/*
 * Passed to a tag lookup for one item; on delivery it drops the activity's pending task and item,
 * fills the trackInfo fields and swaps the progress dialog for the info dialog.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows the tags of one asset or file track in Audio122815's track info dialog, in place of the
 * progress dialog. A null info shows empty artist, album and year.
 */
final class LocalMetadataCallback implements TrackInfoListener {
	final Audio122815 activity;
	final AudioItem item;

	LocalMetadataCallback(final Audio122815 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		// removeDialog, unlike dismiss, drops the dialog, so it is built afresh the next time it
		// is shown.
		activity.removeDialog(Audio122815.DIALOG_GETTING_TRACK_INFO);
		activity.pendingMetadataTask = null;
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = info != null ? info.getArtist() : "";
		activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
		activity.trackInfoYear = info != null ? info.getYear() : "";
		// Local tracks carry no stream metadata, so the Shoutcast field is always cleared.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// onPrepareDialog fills the dialog from these fields while showingTrackInfo is set.
		activity.showingTrackInfo = true;
		activity.showDialog(Audio122815.DIALOG_TRACK_INFO);
	}
}
