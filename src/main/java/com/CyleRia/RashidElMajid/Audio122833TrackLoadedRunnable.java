/*
 * UI-thread step after stream metadata has arrived. applyStreamMetadata fills the info fields from
 * the item and the result, and the dialog then opens at its top.
 */
package com.CyleRia.RashidElMajid;

/**
 * Runs once a track's metadata has arrived: it swaps dialog 3 for dialog 2.
 */
final class Audio122833TrackLoadedRunnable implements Runnable {
    final Audio122833 activity;
    final AudioItem item;
    final StreamMetadata result;

    Audio122833TrackLoadedRunnable(final Audio122833 a, final AudioItem i, final StreamMetadata r) {
        super();
        this.activity = a;
        this.item = i;
        this.result = r;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // This runs before showDialog(2), so the dialog is built from the new fields.
        this.activity.applyStreamMetadata(this.item, this.result);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
