/*
 * Handles the result of a track-info lookup for one item. The title and description come from the
 * item, and the artist, album and year come from the result. It then clears infoTask and shows
 * dialog 2.
 */
package com.CyleRia.RashidElMajid;

final class Audio122814TrackDetailsCallback implements TrackInfoListener {

	Audio122814TrackDetailsCallback(Audio122814 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Closes dialog 3, then refills the fields before dialog 2 is shown.
		activity.removeDialog(3);
		activity.gettingTrackInfo = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		// infoTask is cleared only after every field is set, just before dialog 2 is requested.
		activity.infoTask = null;
		activity.showDialog(2);
	}
	final Audio122814 activity;
	final AudioItem item;

}
