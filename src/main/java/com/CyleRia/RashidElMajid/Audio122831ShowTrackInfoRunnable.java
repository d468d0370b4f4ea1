/*
 * Fallback presenter for when no metadata is used. It removes dialog 3, clears the loader and the
 * pending item, fills the track-info fields from the playlist item alone, resets the scroll offset
 * and opens dialog 2.
 */
package com.CyleRia.RashidElMajid;

/** Shows fallback track information on the UI thread. */
final class Audio122831ShowTrackInfoRunnable implements Runnable {

  /** Player activity presenting the information dialog. */
  final Audio122831 player;

  /** Playlist item supplying fallback track metadata. */
  final AudioItem    item;

  /** Creates fallback presenter for `item` in `audioPlayer`. */
  Audio122831ShowTrackInfoRunnable(
      Audio122831 audioPlayer,
      AudioItem currentItem) {

    this.player = audioPlayer;
    this.item = currentItem;

  }

  /**
   * Gives the same result as a null info: only title and description come from the item, and every other
   * field is blank.
   */
  public final void run() {

    this.player.removeDialog(3);
    // With the loader cleared, a later cancel of the loading dialog finds nothing and returns
    // early.
    this.player.trackInfoLoader = null;
    this.player.pendingTrackItem = null;
    this.player.trackInfoTitle = this.item.getTitle();
    this.player.trackInfoArtist = "";
    this.player.trackInfoAlbum = "";
    this.player.trackInfoYear = "";
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.getDescription();
    this.player.trackInfoScrollY = 0;
    // The flag is set before showDialog; the cancel and click listeners reset it.
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);

  }

}
