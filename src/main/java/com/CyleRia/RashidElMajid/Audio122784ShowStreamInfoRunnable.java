/*
 * Swaps dialog 3 for dialog 2. It applies the item and metadata captured at construction to the
 * activity, resets the saved track-info scroll offset to 0 and marks track info as showing. Both
 * captured values are final and never change.
 */
package com.CyleRia.RashidElMajid;

final class Audio122784ShowStreamInfoRunnable implements Runnable {
    final Audio122784 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio122784ShowStreamInfoRunnable(Audio122784 audio122784, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio122784;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before showDialog
        // so the dialog opens with the flag already true.
        this.activity.removeDialog(3);
        this.activity.applyStreamMetadata(this.item, this.metadata);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
