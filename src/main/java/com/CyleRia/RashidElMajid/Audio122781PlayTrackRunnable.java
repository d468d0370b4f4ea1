/*
 * Runnable that fills an Audio122781 activity's track info from an AudioItem and its resolved
 * StreamMetadata through applyStreamInfo, then opens dialog 2 at the top of its scroll.
 */
package com.CyleRia.RashidElMajid;

final class Audio122781PlayTrackRunnable implements Runnable {
    final StreamMetadata result;
    final Audio122781 activity;
    final AudioItem item;

    Audio122781PlayTrackRunnable(Audio122781 audio122781, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio122781;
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
        // How item and result map onto the fields is left to applyStreamInfo.
        activity.applyStreamInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
