/*
 * Handles a finished track-info lookup for one AudioItem: removes dialog 3, clears the pending
 * task, copies title, artist, album, year and description into the activity's trackInfo fields,
 * resets the scroll offset and marks the dialog as showing. All of these fields are set before
 * showDialog(2) is called, and trackInfoItem is cleared just before it.
 */
package com.CyleRia.RashidElMajid;

final class Audio122788TrackInfoCallback implements TrackInfoListener {

    final Audio122788 activity;
    final AudioItem audioItem;

    Audio122788TrackInfoCallback(Audio122788 _activity, AudioItem _audioItem) {
        activity = _activity;
        audioItem = _audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        activity.removeDialog(3);
        activity.trackInfoTask = null;

        activity.trackInfoTitle = audioItem.getTitle();

        // A null result still opens the dialog, with the item's title and description and an empty artist,
        // album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // The shoutcast text is always empty on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
