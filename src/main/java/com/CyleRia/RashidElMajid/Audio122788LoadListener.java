/*
 * Receives track-loading results for one AudioItem: metadata is passed with that item to the
 * activity's postTrackInfo, and errors with codes -3 or -1 record the failing item id in the
 * activity's lastHtml.
 */
package com.CyleRia.RashidElMajid;

final class Audio122788LoadListener implements TrackListener {

    final Audio122788 activity;
    final AudioItem audioItem;

    Audio122788LoadListener(Audio122788 _activity, AudioItem item) {
        activity = _activity;
        audioItem = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        activity.postTrackInfo(audioItem, result);
    }

    @Override
    public final void onError(String itemId, int errorCode) {
        "onError: ".concat(String.valueOf(errorCode)).concat(" for: ").concat(String.valueOf(itemId));

        // Any other code leaves lastHtml unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastHtml = itemId;
                break;
            default:
                break;
        }
    }
}
