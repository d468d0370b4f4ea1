/*
 * Opens dialog 2 for an item without fetched metadata: it drops the loading dialog and pending
 * state, then fills the track-info fields from the item alone.
 */
package com.CyleRia.RashidElMajid;

/** Shows the track info dialog filled with only the item's own title and description */
final class TrackInfoRunnable4 implements Runnable {
    final Audio122823 audioActivity;
    final AudioItem item;
    TrackInfoRunnable4(Audio122823 audioActivity, AudioItem item) { this.audioActivity = audioActivity; this.item = item; }
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Audio122823.clearPendingItem(audioActivity);
        Audio122823.clearTrackInfoTask(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so values from a previously shown item
        // don't appear here.
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        // Scroll, flag and fields are all set before showDialog(2) opens the dialog.
        Audio122823.resetTrackInfoScroll(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
