/*
 * Routes one AudioItem's load results to the activity: metadata is posted together with that item,
 * while some errors store their string on the activity.
 */
package com.CyleRia.RashidElMajid;

final class TrackLoadListener
implements TrackListener {

    TrackLoadListener(Audio122822 audioFiles, AudioItem item) {
        this.activity = audioFiles;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata metadata) {
        // The metadata has been successfully received
        this.activity.postMetadata(this.item, metadata);
    }

    public final void onError(String s, int error) {
        String error_s = "onError: " + error + " for: " + s;
        // Only codes -3 and -1 record s as lastMetadataHtml; any other code is ignored.
        switch (error) {
            case -3:
                this.activity.lastMetadataHtml = s;
                break;

            case -1:
                this.activity.lastMetadataHtml = s;
                break;

        }
    }

    final Audio122822 activity;
    final AudioItem item;
}
