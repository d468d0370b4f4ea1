/*
 * Carries a stream metadata result for one item to the UI thread, where run fills the track info
 * fields through applyMetadata and swaps the progress dialog for the info dialog.
 */
package com.CyleRia.RashidElMajid;

final class Audio122783ShowStreamInfoRunnable implements Runnable {
    /**
     * The stream result, held unchanged until run executes.
     */
    final StreamMetadata result;
    final Audio122783 activity;
    final AudioItem item;

    Audio122783ShowStreamInfoRunnable(Audio122783 audio122783, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio122783;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    /**
     * Dialog 3 is removed before dialog 2 shows, and the track info fields are filled and the
     * scroll position reset before it opens.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        // Fills the fields before showDialog, because the dialog reads them when it is prepared.
        activity.applyMetadata(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
