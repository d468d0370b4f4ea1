package com.CyleRia.RashidElMajid;

/**
 * Fills track info for an item from stream metadata and shows dialog 2. Then updates the track
 * label from the item's URL.
 */
final class ShowTrackRunnable2
  implements Runnable {


  final Audio122791 activity;
  final AudioItem item;
  final StreamMetadata metadata;

  ShowTrackRunnable2(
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
    Audio122791.applyTrackInfo(activity, item, metadata);
    Audio122791.prepareInfoView(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    Audio122791.updateTrackLabel( activity, item.getUrl() );
  }
}
