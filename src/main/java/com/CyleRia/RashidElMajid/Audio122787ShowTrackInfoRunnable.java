/*
 * Finishes a track info lookup. It first tears down progress dialog 3 and clears the pending task
 * and item, then fills the info fields and raises the showing flag before asking for dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Opens info dialog 2 with only the item's title and description, leaving artist, album and year empty.
 */
final class Audio122787ShowTrackInfoRunnable implements Runnable {

    final Audio122787 activity;
    final AudioItem audioItem;

    Audio122787ShowTrackInfoRunnable(Audio122787 _activity, AudioItem _audioItem) {
        activity = _activity;
        audioItem = _audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.mTrackInfoTask = null;
        activity.mGettingTrackInfo = null;

        activity.mTrackInfoTitle = audioItem.getTitle();
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        // The stream text is cleared too, so no details from an earlier live stream lookup remain
        // in the dialog.
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = audioItem.getDescription();

        activity.mShowingTrackInfo = true;

        activity.showDialog(2);
    }
}
