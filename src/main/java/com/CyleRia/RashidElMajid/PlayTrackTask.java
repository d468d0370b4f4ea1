package com.CyleRia.RashidElMajid;

/**
 * Shows the loaded metadata in dialog 2, then plays the cached copy by item id once the dialog is
 * up.
 */
final class PlayTrackTask implements Runnable {
    final AudioMetadata loadedAudio;
    final AudioItem item;
    final Audio122789 activity;

    PlayTrackTask(final Audio122789 audio122789, final AudioItem audioItem, final AudioMetadata metadata) {
        this.activity = audio122789;
        this.item = audioItem;
        this.loadedAudio = metadata;
    }

    @Override
    public final void run() {
    	this.activity.removeDialog(3);
        Audio122789.showMetadata(this.activity, this.item, this.loadedAudio);
        Audio122789.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio122789.playCachedTrack(this.activity, this.item.getId());
    }
}
