/*
 * Callback for a track info lookup on one item. On arrival it ends the pending request (dialog 3,
 * currentTask, gettingTrackInfoItem), then copies the item's title and description and the
 * lookup's artist, album and year into the activity's trackInfo fields. It then opens the dialog
 * from those fields.
 */
package com.CyleRia.RashidElMajid;

/**
 * Fills the track info fields for one item and shows dialog 2 in its place.
 */
final class Audio122833TrackInfoListener implements TrackInfoListener {
    final Audio122833 activity;
    final AudioItem item;

    Audio122833TrackInfoListener(final Audio122833 a, final AudioItem i) {
        super();
        this.activity = a;
        this.item = i;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never up together from this
        // path.
        this.activity.removeDialog(3);
        this.activity.currentTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo still opens the dialog, but with empty artist, album and year.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // This path never supplies shoutcast data, so that field is always cleared.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Resetting to 0 opens a new track's info at the top rather than at the previous track's
        // scroll position.
        this.activity.trackInfoScrollY = 0;
        // Set before dialog 2 is shown. The cancel and click listeners clear it again.
        this.activity.showingTrackInfo = true;
        this.activity.gettingTrackInfoItem = null;
        this.activity.showDialog(2);
    }
}
