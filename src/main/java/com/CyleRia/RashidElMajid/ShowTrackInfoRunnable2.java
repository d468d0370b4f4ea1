package com.CyleRia.RashidElMajid;

/**
 * Opens info dialog 2 with only the item's title and URL, leaving artist, album and year empty.
 */
final class ShowTrackInfoRunnable2 implements Runnable {

    final Audio122787 activity;
    final AudioItem audioItem;

    ShowTrackInfoRunnable2(Audio122787 _activity, AudioItem _audioItem) {
        activity = _activity;
        audioItem = _audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.resetTrackInfoState();

        // Clears the fields before they are assigned, the reverse of the order in
        // TrackInfoCallback4.
        activity.clearTrackInfoFields();

        activity.trackInfoTitle = audioItem.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = audioItem.getUrl();

        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }
}
