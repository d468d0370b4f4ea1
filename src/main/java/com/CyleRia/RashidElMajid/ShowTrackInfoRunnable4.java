package com.CyleRia.RashidElMajid;

/**
 * Shows the info dialog with title and details only, with no lookup result.
 */
final class ShowTrackInfoRunnable4
implements Runnable {
    ShowTrackInfoRunnable4(Audio122822 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Audio122822.clearPendingTask(this.activity);
        // Here the reset runs before the fields are filled, unlike the callback path, where it
        // runs after refreshTrackInfo.
        Audio122822.resetTrackInfo(this.activity);

        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetails = this.item.getDetails();
        Audio122822.refreshTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

    final Audio122822 activity;
    final AudioItem item;
}
