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
        // Dialog 2 is shown with the resolved metadata before fetchTrackInfo runs for the item's
        // key.
        audio.removeDialog(3);
        Audio122780.applyResolvedMetadata(audio, item, listener);
        Audio122780.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio122780.fetchTrackInfo(audio, item.getKey());
    }
}
