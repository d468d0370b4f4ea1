package com.CyleRia.RashidElMajid;

/** Applies asynchronous track-info metadata to the information dialog. */
final class TrackInfoCallback12 implements TrackInfoListener {

  /** Player activity presenting the information dialog. */
  final Audio122831 player;

  /** Playlist item supplying fallback title and location. */
  final AudioItem    item;

  /** Creates metadata callback for `currentItem` in `audioPlayer`. */
  TrackInfoCallback12(
      Audio122831 audioPlayer,
      AudioItem currentItem) {

    this.player = audioPlayer;
    this.item = currentItem;

  }

  @Override
  public final void onInfo(TrackInfo info) {

    // Fields are cleared before being refilled, so values from a previous track cannot remain.
    this.player.removeDialog(3);
    Audio122831.clearTrackInfoFields(this.player);
    this.player.trackInfoTitle = this.item.getTitle();

    // A null info still opens the dialog, with blank artist, album and year. Title and URL always
    // come from the playlist item.
    if (info != null) {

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
    this.player.trackInfoUrl = this.item.getUrl();
    Audio122831.prepareTrackInfo(this.player);
    this.player.showingTrackInfo = true;
    Audio122831.refreshTrackInfoViews(this.player);
    this.player.showDialog(2);

  }

}
