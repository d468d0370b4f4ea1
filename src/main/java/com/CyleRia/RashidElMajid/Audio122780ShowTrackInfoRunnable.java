/*
 * Runnable that fills the activity's track info fields from one AudioItem and opens dialog 2. It
 * clears pendingTask and pendingItem, so no fetch stays recorded.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows dialog 2 with only the item's title and description. Every other field is empty.
 */
final class Audio122780ShowTrackInfoRunnable implements Runnable {
    final Audio122780 audio;
    final AudioItem item;

    Audio122780ShowTrackInfoRunnable(Audio122780 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens, in the same order as
        // Audio122780TrackInfoCallback.
        audio.removeDialog(3);
        audio.pendingTask = null;
        // Here the state is cleared before the fields are filled, whereas Audio122780TrackInfoCallback
        // clears it after updating the views.
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll is reset so Audio122780ScrollToPositionRunnable starts the new text at the
        // top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
