/*
 * Turns a track info lookup result into an Audio122785 activity's trackInfo fields and then opens
 * dialog 2. The constructor captures the activity and the item that was looked up. onTrackInfo
 * takes artist, album and year from the result, but title and description from that item, so those
 * two are filled even when the result is null.
 */
package com.CyleRia.RashidElMajid;

final class Audio122785TrackInfoReceiver implements TrackInfoListener {
    final Audio122785 activity;
    final AudioItem item;

    Audio122785TrackInfoReceiver(Audio122785 audio122785, AudioItem audioItem) {
        this.activity = audio122785;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never up together.
        this.activity.removeDialog(3);
        // infoTask here, and trackInfoItem further down, are both cleared because this result ends
        // the lookup they refer to.
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null info gives empty strings rather than nulls, so the dialog fields can always be
        // read.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
