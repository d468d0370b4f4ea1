/*
 * Replaces dialog 3 with dialog 2. It stores the item and its resolved stream metadata through
 * setStreamTrackInfo, then resets the scroll position and raises showingTrackInfo before calling
 * showDialog.
 */
package com.CyleRia.RashidElMajid;

final class PlayTrackRunnable implements Runnable {
    final Audio122780 audio;
    final AudioItem item;
    final StreamMetadata listener;

    PlayTrackRunnable(Audio122780 audio, AudioItem item, StreamMetadata listener) {
        this.audio = audio;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Dialog 2 is shown with the resolved metadata, its scroll position reset.
        audio.removeDialog(3);
        audio.setStreamTrackInfo(item, listener);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
