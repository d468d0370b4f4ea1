package com.CyleRia.RashidElMajid;

/**
 * Shows the loaded track info in dialog 2, then plays the cached copy by item id once the dialog
 * is up.
 */
final class PlayQueuedTrackTask implements Runnable {
    final AudioMetadata loadedAudio;
    final AudioItem item;
    final Audio122790 activity;

    PlayQueuedTrackTask(final Audio122790 audio122790, final AudioItem audioItem, final AudioMetadata metadata) {
        this.activity = audio122790;
        this.item = audioItem;
        this.loadedAudio = metadata;
    }

    @Override
    public final void run() {
    	this.activity.removeDialog(3);
        Audio122790.showTrackInfo(this.activity, this.item, this.loadedAudio);
        Audio122790.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio122790.playCachedTrack(this.activity, this.item.getId());
    }
}
