/*
 * Runnable that closes dialog 3, clears pendingTask and pendingItem, fills the track-info fields
 * from the item alone and shows dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows the info dialog with title and description only, with no lookup result.
 */
final class Audio122822ShowTrackInfoRunnable
implements Runnable {
    Audio122822ShowTrackInfoRunnable(Audio122822 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTask = null;
        this.activity.pendingItem = null;

        this.activity.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast are blanked so values from an earlier lookup never
        // show.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll resets to 0 so the dialog opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

    final Audio122822 activity;
    final AudioItem item;
}
