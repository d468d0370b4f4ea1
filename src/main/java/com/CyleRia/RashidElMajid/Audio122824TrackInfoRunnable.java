/*
 * Opens the info dialog for an item without any looked-up data. It removes dialog 3, drops the
 * task and pending item and fills only the title and description. It then resets the scroll to the
 * top and marks info as showing before it shows dialog 2.
 */
package com.CyleRia.RashidElMajid;

/** Shows the track info dialog filled with only the item's own title and description */
final class Audio122824TrackInfoRunnable implements Runnable {
    final Audio122824 audioActivity;
    final AudioItem item;
    Audio122824TrackInfoRunnable(Audio122824 audioActivity, AudioItem item) { this.audioActivity = audioActivity; this.item = item; }
    @Override
    public final void run() {
        // Removing dialog 3 discards it, so a later showDialog(3) builds it anew.
        audioActivity.removeDialog(3);
        // Once both are cleared, a later cancel of the progress dialog finds no task and changes
        // nothing.
        audioActivity.trackInfoLoadTask = null;
        audioActivity.pendingTrackInfoItem = null;
        audioActivity.trackInfoTitle = item.getTitle();
        // Blank, so no text from an earlier item stays in these fields.
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        // Fields and view are filled first so dialog 2 opens with this item's values.
        audioActivity.showDialog(2);
    }
}
