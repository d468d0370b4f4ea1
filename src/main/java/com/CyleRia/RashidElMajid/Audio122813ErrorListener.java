/*
 * Receives track callbacks for one audio item. Metadata is forwarded to the activity together with
 * that item, and an error with code -1 or -3 stores the given HTML on the activity.
 */
package com.CyleRia.RashidElMajid;

final class Audio122813ErrorListener implements TrackListener {
  Audio122813ErrorListener(Audio122813 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata) {
    activity.postTrackInfoResult(item, metadata);
  }

  @Override
  public final void onError(String html, int code) {
    final String msg = "onError: " + code + " for: " + html;
    // Any other code leaves lastTrackInfoHtml unchanged and has no effect on the activity.
    switch (code) {
    case -3:
    case -1: {
      activity.lastTrackInfoHtml = html;
    }
      break;
    default:
      break;
    }
  }
  final Audio122813 activity;
  final AudioItem item;
}
