package com.CyleRia.RashidElMajid;

/**
 * Runs once a track's metadata has arrived: it swaps dialog 3 for dialog 2, then passes the item's
 * url to access$4100.
 */
final class TrackLoadedRunnable3 implements Runnable {
    final Audio122833 activity;
    final AudioItem item;
    final StreamMetadata result;

    TrackLoadedRunnable3(final Audio122833 a, final AudioItem i, final StreamMetadata r) {
        super();
        this.activity = a;
        this.item = i;
        this.result = r;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio122833.access$3200(this.activity, this.item, this.result);
        Audio122833.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio122833.access$4100(this.activity, this.item.getUrl());
    }
}
