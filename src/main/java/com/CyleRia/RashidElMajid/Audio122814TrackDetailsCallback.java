package com.CyleRia.RashidElMajid;

final class Audio122814TrackDetailsCallback implements TrackInfoListener {

	Audio122814TrackDetailsCallback(Audio122814 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackDetails(final TrackInfo trackInfo) {
		// Closes dialog 3, then resets and refills the fields before dialog 2 is shown.
		activity.removeDialog(3);
		Audio122814.clearTrackInfoFields(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year left blank.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast field is always blank on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoSource = item.getSource();
		Audio122814.refreshTrackInfo(activity);
		activity.showingTrackInfo = true;
		Audio122814.resetTrackInfoTask(activity);
		activity.showDialog(2);
	}
	final Audio122814 activity;
	final AudioItem item;

}
