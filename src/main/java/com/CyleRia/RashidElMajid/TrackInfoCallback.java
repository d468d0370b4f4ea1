package com.CyleRia.RashidElMajid;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio122776 audio;
    final AudioItem item;

    TrackInfoCallback(Audio122776 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and the stored fields are reset first, so nothing from an earlier
        // track appears in dialog 2.
        audio.removeDialog(3);
        Audio122776.resetTrackInfoFields(audio);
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
        audio.trackInfoUrl = item.getUrl();
        Audio122776.updateTrackInfoViews(audio);
        // Set before the dialog is shown. The cancel and click listeners clear it again.
        audio.showingTrackInfo = true;
        Audio122776.clearTrackInfoState(audio);
        audio.showDialog(2);
    }
}
