package com.CyleRia.RashidElMajid;

/**
 * Shows dialog 2 with title and URL only. Every other info field is blanked, so nothing from an
 * earlier track remains.
 */
final class ShowTrackInfoRunnable3 implements Runnable {
    final Audio122812 activity;
    final AudioItem item;

    ShowTrackInfoRunnable3(Audio122812 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio122812.access$5000(this.activity);
        Audio122812.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio122812.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
