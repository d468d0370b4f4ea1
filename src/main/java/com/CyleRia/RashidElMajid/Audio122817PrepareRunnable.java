/*
 * Shows the track info dialog for an item and the stream metadata captured at construction. It
 * removes dialog 3, lets setTrackInfo fill the fields, resets trackInfoScrollY, marks the info as
 * showing and opens dialog 2.
 */
package com.CyleRia.RashidElMajid;

final class Audio122817PrepareRunnable implements Runnable {
    final Audio122817 audio;
    final AudioItem item;
    final StreamMetadata info;

    Audio122817PrepareRunnable(Audio122817 audio,
                                    AudioItem item, StreamMetadata info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // The fields are filled before showDialog, so dialog 2 is built from the new item's data.
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
