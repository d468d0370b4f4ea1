/*
 * Listener that receives fetched TrackInfo for one AudioItem and shows it in dialog 2, filling the
 * activity's track info fields from both the item and the info. It also clears pendingTask and
 * pendingItem.
 */
package com.CyleRia.RashidElMajid;

final class Audio122780TrackInfoCallback implements TrackInfoListener {
    final Audio122780 audio;
    final AudioItem item;

    Audio122780TrackInfoCallback(Audio122780 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and the stored fields are reset first, so nothing from an earlier
        // track appears in dialog 2.
        audio.removeDialog(3);
        audio.pendingTask = null;
        // The title and description always come from the item, never from the fetched info.
        audio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with empty artist, album and year rather than nulls.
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
        // The scroll is reset to 0 so the new text opens at the top.
        audio.trackInfoScrollY = 0;
        // Set before the dialog is shown. The cancel and click listeners clear it again.
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
