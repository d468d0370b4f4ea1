package com.CyleRia.RashidElMajid;

/**
 * Shows the track info dialog with only title and description; artist, album, year and shoutcast are
 * always empty.
 */
final class Audio122816PrepareRunnable implements Runnable {

    final Audio122816 audio;
    final AudioItem item;

    Audio122816PrepareRunnable(Audio122816 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
