/*
 * Receives load events for one track and passes them to the activity. Metadata goes to
 * postMetadata together with that track, and the messages of selected errors are kept in
 * lastError.
 */
package com.CyleRia.RashidElMajid;

final class Audio122828TrackLoadListener implements TrackListener {

    final Audio122828 activity;
    final AudioItem track;

    Audio122828TrackLoadListener(Audio122828 audio, AudioItem audioitem) {
        activity = audio;
        track = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata) {
        // Delegates to the activity, which posts the result to its handler.
        activity.postMetadata(track, streammetadata);
    }

    @Override
    public final void onError(String s1, int i) {
        String s2 = "onError: " + i + " for: " + s1;
        // Only codes -3 and -1 record the message in lastError. Other codes are ignored.
        switch (i) {
            case -3:
            case -1:
                // Each matching error overwrites the previous message.
                activity.lastError = s1;
                break;
        }
    }
}
