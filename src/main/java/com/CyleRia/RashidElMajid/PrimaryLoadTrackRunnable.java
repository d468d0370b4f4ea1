package com.CyleRia.RashidElMajid;

/**
 * Applies loaded StreamMetadata for a track: removes the progress
 * dialog, fills in and shows the track info dialog, and sets the
 * track title from the item.
 */
final class PrimaryLoadTrackRunnable implements Runnable {
    final Audio122830 player;
    final AudioItem item;
    final StreamMetadata result;
    PrimaryLoadTrackRunnable(Audio122830 player, AudioItem item, StreamMetadata result) {
        this.player = player;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // Metadata is applied before the views update, so the dialog shows the new values. The
        // title is set last, from the item URL.
        player.applyTrackMetadata(item, result);
        Audio122830.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.setTrackTitle(this.item.getUrl());
    }
}
