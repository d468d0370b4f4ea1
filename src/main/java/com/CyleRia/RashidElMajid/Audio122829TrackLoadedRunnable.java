/*
 * Runnable that shows Audio122829's track info dialog for one track, using metadata captured at
 * construction. setTrackInfo is given the track and that metadata, then the scroll is reset and
 * dialog 2 shown.
 */
package com.CyleRia.RashidElMajid;

final class Audio122829TrackLoadedRunnable implements Runnable {

    final Audio122829 activity;
    final AudioItem track;

    Audio122829TrackLoadedRunnable(Audio122829 audio, AudioItem audioitem, StreamMetadata streammetadata) {
        activity = audio;
        track = audioitem;
        trackInfo = streammetadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown. The flag is set before showDialog.
        activity.removeDialog(3);
        activity.setTrackInfo(track, trackInfo);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    // Fields
    final StreamMetadata trackInfo;
}
