/*
 * Delegates field filling to the activity's setTrackInfo using the item and its stream metadata.
 * It then resets the scroll position, sets showingTrackInfo and swaps dialog 3 for dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Fills track info for an item from stream metadata and shows dialog 2.
 */
final class Audio122791ShowTrackRunnable
  implements Runnable {


  final Audio122791 activity;
  final AudioItem item;
  final StreamMetadata metadata;

  Audio122791ShowTrackRunnable(
    final Audio122791 act,
    final AudioItem         it,
    final StreamMetadata    mt ) {

    this.activity = act;
    this.item = it;
    this.metadata = mt;
  }

  @Override
  public final void run() {
    // Dialog 3 is removed before dialog 2 is shown.
    activity.removeDialog(3);
    // Unlike the item-only runnable, this leaves trackInfoLoader and trackItem unchanged.
    activity.setTrackInfo(item, metadata);
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
