/*
 * Receives the loaded track info and copies it into the activity's track-info fields, then shows
 * dialog 2. Before filling the fields it removes dialog 3 and clears the pending item. Title and
 * description always come from the item, while artist, album and year come from the info.
 */
package com.CyleRia.RashidElMajid;

final class TrackInfoReadyCallback implements TrackInfoListener {
    final Audio122812 activity;
    final AudioItem item;

    TrackInfoReadyCallback(Audio122812 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        // The shoutcast field is always cleared; title and description always come from the item.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Resetting the scroll offset makes a newly shown result start at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // With the loader cleared, a later cancel of the loading dialog finds nothing to stop.
        this.activity.trackInfoLoader = null;
        this.activity.showDialog(2);
    }
}
