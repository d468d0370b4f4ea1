/*
 * Reports the result of one item's metadata request back to Audio122823. On success it passes the
 * item and metadata to postTrackInfo. A failure with code -3 or -1 keeps the given string in the
 * activity's lastHtml.
 */
package com.CyleRia.RashidElMajid;

/**
 * Receives the outcome of a metadata request for one item.
 */
final class Audio122823TrackLoadListener
implements TrackListener {

    Audio122823TrackLoadListener(Audio122823 audioFiles, AudioItem item) {
        this.activity = audioFiles;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata metadata) {
        // The metadata has been successfully received
        Audio122823.postTrackInfo(this.activity, this.item, metadata);
    }

    /**
     * Codes -3 and -1 store s in lastHtml. Other codes are ignored.
     */
    public final void onError(String s, int error) {
        String error_s = "onError: " + error + " for: " + s;
        switch (error) {
            case -3:
                // Each matching error overwrites lastHtml, so only the latest text is kept.
                this.activity.lastHtml = s;
                break;

            case -1:
                this.activity.lastHtml = s;
                break;

        }
    }

    final Audio122823 activity;
    final AudioItem item;
}
