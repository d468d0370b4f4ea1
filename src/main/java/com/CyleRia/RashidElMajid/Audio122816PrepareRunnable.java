package com.CyleRia.RashidElMajid;

/**
 * Shows the track info dialog with only title and path; artist, album, year and shoutcast are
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
        Audio122816.access$5000(audio);
        Audio122816.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoPath = item.getPath();
        Audio122816.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
