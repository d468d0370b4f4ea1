/*
 * Runnable carrying one track and its StreamMetadata for Audio122830; all three references are
 * fixed at construction, so a run shows the data captured then, not newer results.
 */
package com.CyleRia.RashidElMajid;

/**
 * Applies loaded StreamMetadata for a track: removes the progress
 * dialog, fills in and shows the track info dialog.
 */
final class Audio122830LoadTrackRunnable implements Runnable {
    final Audio122830 player;
    final AudioItem item;
    final StreamMetadata result;
    Audio122830LoadTrackRunnable(Audio122830 player, AudioItem item, StreamMetadata result) {
        this.player = player;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // Metadata is applied and the scroll reset before the dialog is shown.
        player.setTrackInfo(item, result);
        player.trackInfoScrollY = 0;
        // showingTrackInfo is set before showDialog, so the flag is already true when the dialog
        // is requested.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
