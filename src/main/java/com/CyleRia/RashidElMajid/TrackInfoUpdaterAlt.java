package com.CyleRia.RashidElMajid;

final class TrackInfoUpdaterAlt implements Runnable {
    final Audio122785 activity;
    final AudioItem item;

    TrackInfoUpdaterAlt(Audio122785 audio122785, AudioItem audioItem) {
        this.activity = audio122785;
        this.item = audioItem;
    }

    @Override
    public void run() {
        // This fills the dialog with only title and location. Artist, album and year are blanked
        // rather than left from the previous track.
        this.activity.removeDialog(3);
        Audio122785.access$5000(this.activity);
        Audio122785.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLocation = this.item.getLocation();
        Audio122785.access$4600(this.activity);
        // The flag is set before showDialog(2), so the dialog opens with showingTrackInfo already
        // true.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
