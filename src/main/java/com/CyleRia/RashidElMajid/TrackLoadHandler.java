/*
 * Metadata is passed on unchanged, while errors only record which source failed for two specific
 * codes.
 */
package com.CyleRia.RashidElMajid;

/**
 * Forwards metadata for item to postTrackInfoResult.
 */
final class TrackLoadHandler implements TrackListener {
    final Audio122812 activity;
    final AudioItem item;

    TrackLoadHandler(Audio122812 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.activity.postTrackInfoResult(this.item, metadata);
    }

    @Override
    public final void onError(String source, int code) {
        String message = "onError: " + code + " for: " + source;
        switch (code) {
            // Only codes -3 and -1 store the source in lastErrorFile; any other code leaves that
            // field unchanged.
            case -3:
            case -1:
                this.activity.lastErrorFile = source;
            default:
        }
    }
}
