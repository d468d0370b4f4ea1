/*
 * Runnable for Audio122830 that shows the track info dialog without any fetched metadata, clearing
 * the pending task and item first. The fields end up as on the metadata callback's null-info path,
 * except that pendingItem is cleared before they are filled.
 */
package com.CyleRia.RashidElMajid;

final class Audio122830PrepareTask implements Runnable {
    final Audio122830 player;
    final AudioItem item;

    Audio122830PrepareTask(Audio122830 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Shows the info dialog from the item alone. Title and description come from the item, and
     * every other field is empty.
     */
    @Override
    public final void run() {
        // Removing dialog 3 first keeps it from staying up under dialog 2.
        player.removeDialog(3);

        player.pendingInfoTask = null;
        player.pendingItem = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
