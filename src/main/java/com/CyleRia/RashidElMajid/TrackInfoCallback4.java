/*
 * Handles a finished track-info lookup for one AudioItem in Audio122787: removes dialog 3, clears
 * mTrackInfoTask and mGettingTrackInfo, fills the mTrackInfo fields from the item and the result,
 * marks the dialog as showing and then shows dialog 2. Unlike Audio122788TrackInfoCallback, it
 * leaves the saved scroll offset mTrackInfoScrollY untouched.
 */
package com.CyleRia.RashidElMajid;

final class TrackInfoCallback4 implements TrackInfoListener {

    final Audio122787 activity;
    final AudioItem audioItem;

    TrackInfoCallback4(Audio122787 _activity, AudioItem _audioItem) {
        activity = _activity;
        audioItem = _audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        activity.removeDialog(3);
        activity.mTrackInfoTask = null;

        activity.mTrackInfoTitle = audioItem.getTitle();

        // A null result still opens the dialog, with the item's title and description and an empty artist,
        // album and year.
        if (trackInfo != null) {
            activity.mTrackInfoArtist = trackInfo.getArtist();
            activity.mTrackInfoAlbum = trackInfo.getAlbum();
            activity.mTrackInfoYear = trackInfo.getYear();
        } else {
            activity.mTrackInfoArtist = "";
            activity.mTrackInfoAlbum = "";
            activity.mTrackInfoYear = "";
        }

        // The shoutcast text is always empty on this path.
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = audioItem.getDescription();

        activity.mShowingTrackInfo = true;

        activity.mGettingTrackInfo = null;
        activity.showDialog(2);
    }
}
