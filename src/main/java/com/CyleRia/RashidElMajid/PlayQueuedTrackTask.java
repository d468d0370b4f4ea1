/*
 * Runs on Audio122790 once track metadata has loaded. It closes dialog 3 and hands the item and
 * metadata to setTrackInfo, and only then marks the info as showing and opens dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows the loaded track info in dialog 2.
 */
final class PlayQueuedTrackTask implements Runnable {
    final StreamMetadata loadedAudio;
    final AudioItem item;
    final Audio122790 activity;

    PlayQueuedTrackTask(final Audio122790 audio122790, final AudioItem audioItem, final StreamMetadata metadata) {
        this.activity = audio122790;
        this.item = audioItem;
        this.loadedAudio = metadata;
    }

    @Override
    public final void run() {
    	// Dialog 3 is removed first so it is not left open beneath dialog 2.
    	this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.loadedAudio);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
