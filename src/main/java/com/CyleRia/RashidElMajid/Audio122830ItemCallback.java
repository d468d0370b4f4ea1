/*
 * Receives TrackListener results for one AudioItem on behalf of an Audio122830: metadata goes to
 * showTrackInfo together with that item, and selected error codes record the failing URL on the
 * player.
 */
package com.CyleRia.RashidElMajid;

final class Audio122830ItemCallback implements TrackListener {
    final Audio122830 player;
    /**
     * Item the lookup was started for; any metadata that arrives is paired with it.
     */
    final AudioItem item;
    Audio122830ItemCallback(Audio122830 player, AudioItem item) { this.player = player; this.item = item; }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        player.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int error) {
        String errStr = "onError: " + error + " for: " + url;
        // Only codes -3 and -1 store the failing URL in lastBadHtml. Other error codes leave the
        // player unchanged.
        switch (error) {
            case -3:
            case -1:
                player.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
