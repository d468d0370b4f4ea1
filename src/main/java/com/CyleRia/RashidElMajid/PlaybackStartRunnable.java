package com.CyleRia.RashidElMajid;

/** Fills in the track info from the received stream metadata and shows the dialog */
final class PlaybackStartRunnable implements Runnable {
    final Audio122824 audioActivity;
    final AudioItem item;
    final StreamMetadata result;
    PlaybackStartRunnable(Audio122824 audioActivity, AudioItem item, StreamMetadata result) { this.audioActivity = audioActivity; this.item = item; this.result = result; }
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        // The metadata is applied before dialog 2 opens.
        audioActivity.setTrackInfo(item, result);
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        // Receives the item's URL, and only after the dialog is requested.
        audioActivity.setTrackTitle(item.getUri());
    }
}
