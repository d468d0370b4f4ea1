/*
 * Handles a finished track-info lookup for one item. It removes dialog 3 and clears the activity's
 * track-info task. It then fills the title and description from the item and the other fields from
 * the result. Finally it resets the saved scroll, clears the pending item and opens dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Fills the track-info fields from the lookup result and swaps the loading dialog for the info
 * dialog.
 */
final class Audio122823TrackInfoCallback
implements TrackInfoListener {
    Audio122823TrackInfoCallback(Audio122823 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audio122823.clearTrackInfoTask(this.activity);
        // The title and the description always come from the item, never from the lookup result.
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year rather than leaving earlier values.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio122823.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audio122823.clearPendingItem(this.activity);
        // Opened last, so dialog 2 finds every field and flag already set.
        this.activity.showDialog(2);
    }

    final Audio122823 activity;
    final AudioItem item;
}
