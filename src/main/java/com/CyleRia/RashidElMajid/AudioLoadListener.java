/*
 * Receives track-loading results for one AudioItem on behalf of Audio122787: metadata goes with
 * that item to postTrackInfo, and some failures record the item id.
 */
package com.CyleRia.RashidElMajid;

final class AudioLoadListener implements TrackListener {

    final Audio122787 activity;
    final AudioItem audioItem;

    AudioLoadListener(Audio122787 _activity, AudioItem item) {
        activity = _activity;
        audioItem = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        // The item captured at construction, not anything in the result, tells postTrackInfo which
        // track the metadata belongs to.
        activity.postTrackInfo(audioItem, result);
    }

    @Override
    public final void onError(String itemId, int errorCode) {
        "onError: ".concat(String.valueOf(errorCode)).concat(" for: ").concat(String.valueOf(itemId));

        // Only codes -3 and -1 record the item id in mLastBad7Html. Any other code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                activity.mLastBad7Html = itemId;
                break;
            default:
                break;
        }
    }
}
