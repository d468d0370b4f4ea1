package com.CyleRia.RashidElMajid;

final class TrackInfoRunnable6 implements Runnable {

    final Audio122828 activity;
    final AudioItem track;

    TrackInfoRunnable6(Audio122828 audio, AudioItem audioitem) {
        activity = audio;
        track = audioitem;
    }

    @Override
    public final void run() {
        // Fallback with no fetched info: only title and URL come from the track, and every other
        // field is blank.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.updateInfoDisplay();
        activity.infoTitle = track.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoUrl = track.getUrl();
        activity.hideLoading();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
