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
     * Dialog 3 is removed before dialog 2 shows, and the track info fields are filled before the
     * views refresh; loading starts last.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio122782.applyTrackInfo(activity, item, result);
        Audio122782.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio122782.loadTrackInfo(activity, item.getFileName());
    }
}
