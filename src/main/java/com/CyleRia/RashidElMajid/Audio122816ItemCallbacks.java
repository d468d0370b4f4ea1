/*
 * Passes the outcome of a track lookup for one AudioItem to the activity. Metadata goes to
 * postTrackInfo together with the item captured at construction. Error codes -3 and -1 store the
 * offending html in lastBadHtml.
 */
package com.CyleRia.RashidElMajid;

/**
 * Callbacks for a lookup on an AudioItem
 */
final class Audio122816ItemCallbacks implements TrackListener {
    final Audio122816 audio;
    final AudioItem item;

    Audio122816ItemCallbacks(Audio122816 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String html, int error) {
        String s = "onError: "+error+" for: "+html;
        // Any other error code leaves lastBadHtml unchanged.
        switch (error) {
            case -3:
            case -1:
                audio.lastBadHtml = html;
            break;
        }
    }

}
