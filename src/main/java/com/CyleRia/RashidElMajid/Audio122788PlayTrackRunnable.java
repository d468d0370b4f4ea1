/*
 * Runnable that fills the activity's track info from a fetched result and swaps dialog 3 for
 * dialog 2, setting the activity's trackInfoScrollY and showingTrackInfo fields along the way.
 */
package com.CyleRia.RashidElMajid;

/**
 * Applies fetched metadata for an item, then replaces dialog 3 with info dialog 2.
 */
final class Audio122788PlayTrackRunnable implements Runnable {

    final Audio122788 activity;
    final AudioItem item;
    final StreamMetadata result;

    Audio122788PlayTrackRunnable(Audio122788 _activity, AudioItem _item, StreamMetadata _result) {
        activity = _activity;
        item = _item;
        result = _result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, result);
        // The scroll offset is reset before dialog 2 is shown so the new info is not shown at the
        // previous item's offset.
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
