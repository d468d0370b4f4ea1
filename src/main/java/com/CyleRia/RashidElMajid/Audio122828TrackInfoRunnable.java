/*
 * Shows the info dialog for a track that has no fetched details, replacing dialog 3 with dialog 2
 * and resetting the same activity fields that Audio122828TrackInfoCallback sets.
 */
package com.CyleRia.RashidElMajid;

final class Audio122828TrackInfoRunnable implements Runnable {

    final Audio122828 activity;
    final AudioItem track;

    Audio122828TrackInfoRunnable(Audio122828 audio, AudioItem audioitem) {
        activity = audio;
        track = audioitem;
    }

    @Override
    public final void run() {
        // Fallback with no fetched info: only title and description come from the track, and
        // every other field is blank.
        activity.removeDialog(3);
        activity.infoLoadTask = null;
        activity.pendingItem = null;
        activity.infoTitle = track.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoDescription = track.getDescription();
        // Reset to 0 so the dialog opens at the top.
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
