/*
 * Carries one track and its stream metadata until run, when applyTrackInfo copies them into the
 * activity and dialog 2 replaces dialog 3 with scrollY reset to 0.
 */
package com.CyleRia.RashidElMajid;

final class Audio122828TrackLoadedRunnable implements Runnable {

    final Audio122828 activity;
    final AudioItem track;

    Audio122828TrackLoadedRunnable(Audio122828 audio, AudioItem audioitem, StreamMetadata streammetadata) {
        activity = audio;
        track = audioitem;
        trackInfo = streammetadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown. The flag is set before showDialog.
        activity.removeDialog(3);
        activity.applyTrackInfo(track, trackInfo);
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    // Fields
    final StreamMetadata trackInfo;
}
