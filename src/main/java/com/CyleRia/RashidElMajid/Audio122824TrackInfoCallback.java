/*
 * Handles a finished track-info lookup. It removes dialog 3 and clears the task reference. It
 * fills the title and description from the item and the artist, album and year from the result.
 * Then it resets the scroll to the top, marks info as showing and opens dialog 2.
 */
package com.CyleRia.RashidElMajid;

/** Receives the fetched track info and shows it in the dialog */
final class Audio122824TrackInfoCallback implements TrackInfoListener {
    final Audio122824 audioActivity;
    final AudioItem item;
    Audio122824TrackInfoCallback(Audio122824 audioActivity, AudioItem item) { this.audioActivity = audioActivity; this.item = item; }
    @Override
    public final void onTrackInfo(TrackInfo info) {
        audioActivity.removeDialog(3);
        audioActivity.trackInfoLoadTask = null;
        // The title and description always come from the item, never from the lookup result.
        audioActivity.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year blank instead of throwing.
        if (info != null) {
            audioActivity.trackInfoArtist = info.getArtist();
            audioActivity.trackInfoAlbum = info.getAlbum();
            audioActivity.trackInfoYear = info.getYear();
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        // Shoutcast text is always blank on this path.
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        // Zero makes the scroll runnable open the new info at its top.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        // Runs after the fields and view are set, unlike Audio122824TrackInfoRunnable, which clears state
        // first.
        audioActivity.pendingTrackInfoItem = null;
        audioActivity.showDialog(2);
    }
}
