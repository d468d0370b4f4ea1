/*
 * Carries a track and its loaded StreamMetadata to the UI thread. There it removes dialog 3,
 * passes both to applyStreamMetadata to fill the dialog fields, resets the saved scroll offset to
 * 0 so the dialog restores the top, and raises showingTrackInfo before opening dialog 2.
 */
package com.CyleRia.RashidElMajid;

/** Shows the track-information dialog with loaded metadata. */
final class Audio122832PlayTrackRunnable implements Runnable {

  /** Player activity receiving loaded metadata. */
  final Audio122832 player;

  /** Track being described. */
  final AudioItem     item;

  /** Metadata loaded for the track. */
  final StreamMetadata      result;

  /** Creates metadata handoff for track `item`. */
  Audio122832PlayTrackRunnable(
      Audio122832 audioPlayer,
      AudioItem currentItem,
      StreamMetadata trackInfo) {

    this.player = audioPlayer;
    this.item = currentItem;
    this.result = trackInfo;

  }

  /**
   * Dialog 3 is removed first, and the fields are filled and prepared before showDialog, so dialog
   * 2 opens with this track's data.
   */
  public final void run() {

    this.player.removeDialog(3);
    this.player.applyStreamMetadata(
        this.item,
        this.result);
    this.player.trackInfoScrollY = 0;
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);

  }

}
