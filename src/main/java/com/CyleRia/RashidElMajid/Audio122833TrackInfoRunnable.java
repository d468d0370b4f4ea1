/*
 * Opens the info dialog the same way Audio122833TrackInfoListener does for a null TrackInfo.
 */
package com.CyleRia.RashidElMajid;

/**
 * Fallback that opens the info dialog with only the item's own title and description. Artist,
 * album, year and shoutcast are left empty.
 */
final class Audio122833TrackInfoRunnable implements Runnable {
    final Audio122833 activity;
    final AudioItem item;

    Audio122833TrackInfoRunnable(final Audio122833 a, final AudioItem i) {
        super();
        this.activity = a;
        this.item = i;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.currentTask = null;
        this.activity.gettingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll offset restarts at 0, so the scroll restore shows the top of the new info.
        this.activity.trackInfoScrollY = 0;
        // As on the other paths that open dialog 2, the flag is set before showDialog so the
        // listeners can clear it.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
