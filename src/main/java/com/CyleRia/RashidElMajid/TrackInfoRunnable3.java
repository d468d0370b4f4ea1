package com.CyleRia.RashidElMajid;

/**
 * Replaces the loading dialog with the info dialog built from the received metadata.
 */
final class TrackInfoRunnable3
implements Runnable {
    TrackInfoRunnable3(Audio122823 activity, AudioItem item, StreamMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    public final void run() {
        this.activity.removeDialog(3);
        // The metadata is applied before the refresh so the dialog shows it. The title is updated
        // from the item URL after the dialog is shown.
        Audio122823.applyMetadata(this.activity, this.item, this.metadata);
        Audio122823.refreshTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio122823.updateTrackTitle(this.activity, this.item.getUrl());
    }

    final Audio122823 activity;
    final AudioItem item;
    final StreamMetadata metadata;
}
