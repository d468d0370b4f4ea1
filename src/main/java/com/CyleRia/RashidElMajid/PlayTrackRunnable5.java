package com.CyleRia.RashidElMajid;

/**
 * Applies fetched metadata for an item, then replaces dialog 3 with info dialog 2.
 */
final class PlayTrackRunnable5 implements Runnable {

    final Audio122788 activity;
    final AudioItem item;
    final StreamMetadata result;

    PlayTrackRunnable5(Audio122788 _activity, AudioItem _item, StreamMetadata _result) {
        activity = _activity;
        item = _item;
        result = _result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio122788.applyMetadata(activity, item, result);
        Audio122788.updateTrackInfoViews(activity);

        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Runs after dialog 2 is requested, and its result is not used here.
        Audio122788.hasNewHtml(activity, item.getId());
    }
}
