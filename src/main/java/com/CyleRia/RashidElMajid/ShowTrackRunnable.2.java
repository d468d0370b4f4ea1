package com.CyleRia.RashidElMajid;

final class ShowTrackRunnable implements Runnable {
    final Audio122781 activity;
    final AudioItem item;

    ShowTrackRunnable(Audio122781 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Opens dialog 2 with only title and stream URL; the other fields are blanked so nothing
     * carries over from an earlier track.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio122781.clearTrackInfoTask(activity);
        Audio122781.resetTrackInfoState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoStreamUrl = item.getStreamUrl();
        Audio122781.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
