/*
 * Receives the result of a track info lookup for one item and shows it. It removes progress dialog
 * 3, forgets the task and the pending item, fills the activity's trackInfo fields and opens dialog
 * 2 scrolled to the top.
 */
package com.CyleRia.RashidElMajid;

final class Audio122816PrepareListener implements TrackInfoListener {
    final Audio122816 audio;
    final AudioItem item;

    Audio122816PrepareListener(Audio122816 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Title and description always come from the item. Artist, album and year come from info,
        // or become empty strings when the lookup returned null.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Reset so that restoring the scroll position to scrollY puts the new info at its top.
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackItem = null;
        audio.showDialog(2);
    }
}
