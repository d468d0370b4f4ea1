/*
 * Swaps dialog 3 for dialog 2 in Audio122812 and clears the pending lookup state before filling
 * the track info fields from the item alone.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows dialog 2 with title and URL only. Every other info field is blanked, so nothing from an
 * earlier track remains.
 */
final class Audio122812ShowTrackInfoRunnable implements Runnable {
    final Audio122812 activity;
    final AudioItem item;

    Audio122812ShowTrackInfoRunnable(Audio122812 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoLoader = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // All the fields are set before showDialog(2), so the dialog is built from this item's
        // values.
        this.activity.showDialog(2);
    }
}
