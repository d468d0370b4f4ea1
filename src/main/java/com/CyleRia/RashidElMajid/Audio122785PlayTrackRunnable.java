/*
 * Swaps dialog 3 for dialog 2, using the item and metadata captured at construction. Setting
 * trackInfoScrollY to 0 means the scroll-restore runnable then puts the new info at the top.
 */
package com.CyleRia.RashidElMajid;

final class Audio122785PlayTrackRunnable implements Runnable {
    final Audio122785 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio122785PlayTrackRunnable(Audio122785 audio122785, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio122785;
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
