/*
 * Turns a finished TrackInfo lookup into the info dialog for Audio122830. It clears the pending
 * task and item, fills every trackInfo field from the item and the lookup, and then shows dialog
 * 2. All fields are written before showDialog(2) is called.
 */
package com.CyleRia.RashidElMajid;

final class Audio122830MetadataCallback implements TrackInfoListener {
    final Audio122830 player;
    final AudioItem item;
    Audio122830MetadataCallback(Audio122830 player, AudioItem item) { this.player = player; this.item = item; }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so the progress dialog and the info dialog
        // are never both requested.
        player.removeDialog(3);

        player.pendingInfoTask = null;
        player.trackInfoTitle = item.getTitle();

        // A null info still shows the dialog, with empty artist, album and year rather than null.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Shoutcast text is always blank on this path, whatever info holds.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // Scroll is reset so the new dialog starts at the top rather than at the last saved offset
        // restored by the scroll runnable.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.pendingItem = null;
        player.showDialog(2);
    }
}
