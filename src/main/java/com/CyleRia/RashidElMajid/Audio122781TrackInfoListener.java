/*
 * Listener that takes fetched TrackInfo for one AudioItem and shows it in an Audio122781
 * activity's dialog 2. It follows the same steps as Audio122781ShowTrackRunnable, but fills
 * artist, album and year from the info when there is one. It clears trackInfoItem only just before
 * the dialog opens.
 */
package com.CyleRia.RashidElMajid;

final class Audio122781TrackInfoListener implements TrackInfoListener {
    final Audio122781 activity;
    final AudioItem item;

    Audio122781TrackInfoListener(Audio122781 audio122781, AudioItem audioItem) {
        this.activity = audio122781;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and the task cleared before the fields are filled and dialog 2
        // opens.
        activity.removeDialog(3);
        activity.trackInfoFetchTask = null;
        // The title comes from the item, so it still shows when info is null.
        activity.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year left blank.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always blanked here, and the description comes from the item.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll is reset to 0 so the new text opens at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // State is reset after the views refresh but before dialog 2 is shown.
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
