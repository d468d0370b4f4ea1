/*
 * Runs on Audio122789 after metadata arrives through postTrackInfo's path. It closes dialog 3 and
 * fills the info fields from the item and metadata before opening dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows the loaded metadata in dialog 2.
 */
final class PlayTrackTask implements Runnable {
    final StreamMetadata loadedAudio;
    final AudioItem item;
    final Audio122789 activity;

    PlayTrackTask(final Audio122789 audio122789, final AudioItem audioItem, final StreamMetadata metadata) {
        this.activity = audio122789;
        this.item = audioItem;
        this.loadedAudio = metadata;
    }

    @Override
    public final void run() {
    	this.activity.removeDialog(3);
        this.activity.fillTrackInfo(this.item, this.loadedAudio);
        // Reset to 0 so that ScrollListToPositionTask shows the new info from the top rather than
        // at the previous scroll offset.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
