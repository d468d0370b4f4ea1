package com.CyleRia.RashidElMajid;

final class TrackInfoCallback4 implements TrackInfoListener {

    final Audio122787 activity;
    final AudioItem audioItem;

    TrackInfoCallback4(Audio122787 _activity, AudioItem _audioItem) {
        activity = _activity;
        audioItem = _audioItem;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {

        // Dialog 3 is removed before info dialog 2 is shown.
        activity.removeDialog(3);
        activity.resetTrackInfoState();

        activity.trackInfoTitle = audioItem.getTitle();

        // A null result still opens the dialog, with the item's title and URL and an empty artist,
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

        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = audioItem.getUrl();

        activity.updateTrackInfoViews();

        activity.showingTrackInfo = true;

        // Here the fields are cleared after the views are filled. ShowTrackInfoRunnable2 clears
        // them before assigning.
        activity.clearTrackInfoFields();
        activity.showDialog(2);
    }
}
