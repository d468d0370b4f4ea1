/*
 * Runnable that shows dialog 2 for an Audio122781 activity from an AudioItem alone, without
 * fetched info. It first clears trackInfoFetchTask and trackInfoItem, so no fetch stays recorded.
 */
package com.CyleRia.RashidElMajid;

final class Audio122781ShowTrackRunnable implements Runnable {
    final Audio122781 activity;
    final AudioItem item;

    Audio122781ShowTrackRunnable(Audio122781 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Opens dialog 2 with only title and description; the other fields are blanked so nothing
     * carries over from an earlier track.
     */
    @Override
    public final void run() {
        // Dialog 3 is removed before the fields change, matching the order in
        // Audio122781TrackInfoListener.
        activity.removeDialog(3);
        activity.trackInfoFetchTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
