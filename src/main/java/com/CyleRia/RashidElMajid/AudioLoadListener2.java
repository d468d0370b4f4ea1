/*
 * Hands stream metadata for one item to the activity, and for error codes -3 and -1 saves the
 * error message in the activity's lastBadHtml field.
 */
package com.CyleRia.RashidElMajid;

/** Receives stream metadata for an item; on some errors remembers the failing source */
final class AudioLoadListener2 implements TrackListener {
    final Audio122824 audioActivity;
    final AudioItem item;
    AudioLoadListener2(Audio122824 audioActivity, AudioItem item) { this.audioActivity = audioActivity; this.item = item; }

    @Override
    public final void onMetadata(StreamMetadata metadata) { audioActivity.postTrackInfo(item, metadata); }

    @Override
    public final void onError(String message, int error) {
        String errorMsg = "onError: " + error + " for: " + message;
        // Other codes fall through with no effect; for -3 or -1 the message replaces any earlier
        // lastBadHtml value.
        switch (error) {
            case -3:
            case -1:
                audioActivity.lastBadHtml = message;
                break;
        }
    }
}
