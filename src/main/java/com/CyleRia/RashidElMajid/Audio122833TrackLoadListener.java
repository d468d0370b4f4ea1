/*
 * Listener for one track load. It hands metadata to the activity together with the item it was
 * created for, and keeps the message of some load errors in lastBadHtml.
 */
package com.CyleRia.RashidElMajid;

/**
 * Callback for one track load, bound to the activity and the item it was started for.
 */
final class Audio122833TrackLoadListener implements TrackListener {
    final Audio122833 activity;
    final AudioItem item;

    Audio122833TrackLoadListener(final Audio122833 a, final AudioItem i) {
        super();
        this.activity = a;
        this.item = i;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        // The stored item is passed with every update, so each callback names the track it belongs
        // to.
        this.activity.postMetadataUpdate(this.item, metadata);
    }

    @Override
    public final void onError(final String s, final int n) {
        new StringBuilder().append("onError: ").append(n).append(" for: ").append(s).toString();
        // Only codes -3 and -1 keep the text in lastBadHtml. Every other code is ignored.
        switch (n) {
            case -3:
            case -1: {
                this.activity.lastBadHtml = s;
            }
            default: {}
        }
    }
}
