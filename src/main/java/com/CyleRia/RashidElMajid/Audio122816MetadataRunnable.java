/*
 * Runnable that copies an item's stream metadata into the activity and opens the track info dialog
 * in one step when it runs.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows the track info dialog for item with the given stream metadata, replacing dialog 3 with
 * dialog 2.
 */
final class Audio122816MetadataRunnable implements Runnable {
    final Audio122816 audio;
    final AudioItem item;
    final StreamMetadata info;

    Audio122816MetadataRunnable(Audio122816 audio, AudioItem item, StreamMetadata info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        // scrollY is reset before showDialog so the new info opens at the top rather than at the
        // offset left by an earlier dialog.
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
