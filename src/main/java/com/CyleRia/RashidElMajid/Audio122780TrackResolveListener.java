/*
 * Stream metadata listener tied to one AudioItem: metadata goes to loadTrackInfo, and an error at
 * most stores the url in lastHtml.
 */
package com.CyleRia.RashidElMajid;

/**
 * Passes resolved stream metadata for one item on to the activity.
 */
final class Audio122780TrackResolveListener implements TrackListener {
    final Audio122780 audio;
    final AudioItem item;

    Audio122780TrackResolveListener(Audio122780 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        // The item given at construction is passed along, so the activity knows which track the
        // metadata belongs to.
        audio.loadTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int error) {
        String message = "onError: " + error + " for: " + url;
        // Only error codes -3 and -1 record the failing url in lastHtml. Every other code has no
        // effect.
        switch (error) {
            case -3:
            case -1:
            {
                audio.lastHtml = url;
                break;
            }
            default:
                break;
        }
    }
}
