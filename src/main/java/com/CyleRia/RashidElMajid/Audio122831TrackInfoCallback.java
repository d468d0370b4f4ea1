/*
 * TrackInfoListener that turns a loaded TrackInfo into the track-info dialog. It removes dialog 3
 * and clears the loader. It takes artist, album and year from the info, and title and description
 * from the playlist item. It then resets the scroll offset, raises showingTrackInfo, clears the
 * pending item and opens dialog 2.
 */
package com.CyleRia.RashidElMajid;

/** Applies asynchronous track-info metadata to the information dialog. */
final class Audio122831TrackInfoCallback implements TrackInfoListener {

  /** Player activity presenting the information dialog. */
  final Audio122831 player;

  /** Playlist item supplying fallback title and description. */
  final AudioItem    item;

  /** Creates metadata callback for `currentItem` in `audioPlayer`. */
  Audio122831TrackInfoCallback(
      Audio122831 audioPlayer,
      AudioItem currentItem) {

    this.player = audioPlayer;
    this.item = currentItem;

  }

  @Override
  public final void onTrackInfo(TrackInfo info) {

    // The loader is cleared and every field refilled, so values from a previous track cannot remain.
    this.player.removeDialog(3);
    this.player.trackInfoLoader = null;
    this.player.trackInfoTitle = this.item.getTitle();

    // A null info still opens the dialog, with blank artist, album and year. Title and description always
    // come from the playlist item.
    if (info != null) {

      // Getter results are copied as they are; the blank replacement below applies only when info
      // itself is null.
      this.player.trackInfoArtist = info.getArtist();
      this.player.trackInfoAlbum = info.getAlbum();
      this.player.trackInfoYear = info.getYear();

    }
    else {

      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";

    }

    // This path never fills the shoutcast field, so it is always blank.
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.getDescription();
    this.player.trackInfoScrollY = 0;
    this.player.showingTrackInfo = true;
    // Cleared after the fields are set and just before the dialog opens, so no request stays
    // recorded while dialog 2 is shown.
    this.player.pendingTrackItem = null;
    this.player.showDialog(2);

  }

}
