package com.CyleRia.RashidElMajid;

final class PlayTrackWithDialogRunnable implements Runnable {
    final StreamMetadata result;
    final Audio122782 activity;
    final AudioItem item;

    PlayTrackWithDialogRunnable(Audio122782 audio122782, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio122782;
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
        activity.applyMetadata(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
