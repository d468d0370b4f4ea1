/*
 * Handles track-load results for one AudioItem on behalf of Audio122785. Metadata is passed to
 * showTrackInfo together with that item. Error codes -1 and -3 store the failing url in the
 * activity's lastHtml field, and all other codes are ignored.
 */
package com.CyleRia.RashidElMajid;

final class ItemLoadCallback implements TrackListener {
    final Audio122785 activity;
    final AudioItem item;

    ItemLoadCallback(Audio122785 audio122785, AudioItem audioItem) {
        this.activity = audio122785;
        this.item = audioItem;
    }

    @Override
    public void onMetadata(StreamMetadata value) {
        this.activity.showTrackInfo(this.item, value);
    }

    @Override
    public void onError(String url, int error) {
        new StringBuilder("onError: ").append(error).append(" for: ").append(url);
        switch (error) {
            case -3:
            case -1:
                this.activity.lastHtml = url;
                return;
            default:
                return;
        }
    }
}
