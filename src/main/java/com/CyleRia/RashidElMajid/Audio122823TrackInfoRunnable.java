/*
 * Shows stream metadata for one item. It removes dialog 3, lets Audio122823.setTrackInfo fill the
 * fields and resets the saved scroll. It then marks info as showing and opens dialog 2, without
 * clearing the task or the pending item.
 */
package com.CyleRia.RashidElMajid;

/**
 * Replaces the loading dialog with the info dialog built from the received metadata.
 */
final class Audio122823TrackInfoRunnable
implements Runnable {
    Audio122823TrackInfoRunnable(Audio122823 activity, AudioItem item, StreamMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    public final void run() {
        this.activity.removeDialog(3);
        // The metadata is applied before the dialog is shown so the dialog shows it.
        Audio122823.setTrackInfo(this.activity, this.item, this.metadata);
        Audio122823.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

    final Audio122823 activity;
    final AudioItem item;
    final StreamMetadata metadata;
}
