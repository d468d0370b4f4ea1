/*
 * Fallback for the track info dialog that fills the activity's trackInfo fields from the item
 * alone and shows dialog 2 in place of dialog 3.
 */
package com.CyleRia.RashidElMajid;

/**
 * The item's file could not be opened: shows the info dialog with only its title and description.
 */
final class Audio122817ErrorRunnable implements Runnable {
    final Audio122817 audio;
    final AudioItem item;

    Audio122817ErrorRunnable(Audio122817 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so values from a previous track do not
        // appear beside this item.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
