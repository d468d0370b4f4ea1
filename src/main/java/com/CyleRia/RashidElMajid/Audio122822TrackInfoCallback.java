/*
 * TrackInfoListener bound to one AudioItem: the item supplies title and description, the TrackInfo
 * result supplies artist, album and year, and dialog 2 then shows the activity's fields.
 */
package com.CyleRia.RashidElMajid;

/**
 * Fills the track-info fields from the lookup result and swaps the loading dialog for the info
 * dialog.
 */
final class Audio122822TrackInfoCallback
implements TrackInfoListener {
    Audio122822TrackInfoCallback(Audio122822 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and the pending task cleared before dialog 2 is shown.
        this.activity.removeDialog(3);
        this.activity.pendingTask = null;
        
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year, so values from an earlier track never
        // appear.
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
        // The scroll offset is reset so dialog 2 opens at the top, not where a previous track's
        // info was left.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }

    final Audio122822 activity;
    /**
     * This is the item the lookup was started for; its title and description are used even when
     * the result is null.
     */
    final AudioItem item;
}
