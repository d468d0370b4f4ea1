/*
 * Forwards playback callbacks for a single AudioItem to Audio122781. Metadata is handed to
 * postTrackInfo together with that item, and an error with code -3 or -1 stores its source string
 * in the activity's lastBad7Html field; the listener keeps no state beyond its two final
 * references.
 */
package com.CyleRia.RashidElMajid;

final class Audio122781TrackListener implements TrackListener {
    final Audio122781 activity;
    final AudioItem item;

    Audio122781TrackListener(Audio122781 audio122781, AudioItem audioItem) {
        this.activity = audio122781;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        // Metadata is passed on together with the item this listener was created for.
        activity.postTrackInfo(item, streamMetadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String message = "onError: " + errorCode + " for: " + source;
        // Only codes -3 and -1 record the source in lastBad7Html; all other codes are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBad7Html = source;
                break;
            default:
                break;
        }
    }
}
