/*
 * Holds an item and the stream metadata fetched for it until run. When run, it closes dialog 3,
 * passes both to setStreamTrackInfo and opens dialog 2 with showingTrackInfo set.
 */
package com.CyleRia.RashidElMajid;

/** Fills in the track info from the received stream metadata and shows the dialog */
final class Audio122825PlaybackStartRunnable implements Runnable {
    final Audio122825 audioActivity;
    final AudioItem item;
    final StreamMetadata result;
    Audio122825PlaybackStartRunnable(Audio122825 audioActivity, AudioItem item, StreamMetadata result) { this.audioActivity = audioActivity; this.item = item; this.result = result; }
    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        // The metadata is applied before the view update, and both happen before dialog 2 opens.
        audioActivity.setStreamTrackInfo(item, result);
        // Resetting the scroll offset starts the new info at the top, not where an earlier one was
        // left.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
