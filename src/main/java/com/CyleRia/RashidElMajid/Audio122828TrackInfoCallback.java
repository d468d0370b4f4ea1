/*
 * Turns a finished track info lookup into the activity's info dialog. It drops dialog 3 and the
 * finished task, copies title and description from the track and artist, album and year from the
 * result, resets scrollY and shows dialog 2. Audio122828TrackInfoRunnable fills the same fields
 * with blanks when there is no result.
 */
package com.CyleRia.RashidElMajid;

final class Audio122828TrackInfoCallback implements TrackInfoListener {

    final Audio122828 activity;
    final AudioItem track;

    Audio122828TrackInfoCallback(Audio122828 audio, AudioItem audioitem) {
        activity = audio;
        track = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.infoLoadTask = null;
        activity.infoTitle = track.getTitle();
        // A null result blanks artist, album and year, so no stale values stay. Title and
        // description always come from the track.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.getArtist();
            activity.infoAlbum = trackinfo.getAlbum();
            activity.infoYear = trackinfo.getYear();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // Always cleared here, even when info arrived.
        activity.infoShoutcast = "";
        activity.infoDescription = track.getDescription();
        // A scroll of 0 makes the new info open at the top, because
        // Audio122828ScrollToPositionRunnable applies this field to the view.
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
