package com.CyleRia.RashidElMajid;

/** Receives asynchronous stream metadata or a load error for a track. */
final class TrackCallback implements TrackListener {

  /** Player activity receiving the callback results. */
  final Audio122831 player;

  /** Playlist item the metadata is loaded for. */
  final AudioItem            item;

  /** Creates a metadata callback for `currentItem` in `audioPlayer`. */
  TrackCallback(
      Audio122831 audioPlayer,
      AudioItem currentItem) {

    this.player = audioPlayer;
    this.item = currentItem;

  }

  @Override
  public final void onError(String infoSource, int code) {

    String sourceText = infoSource;
    int errorCode = code;
    StringBuilder messageBuilder = new StringBuilder();
    messageBuilder.append("onError: ");
    StringBuilder messageBuilder2 = messageBuilder;
    messageBuilder2.append(errorCode);
    StringBuilder messageBuilder3 = messageBuilder2;
    messageBuilder3.append(" for: ");
    StringBuilder messageBuilder4 = messageBuilder3;
    messageBuilder4.append(sourceText);

    // Only codes -1 and -3 keep the source text in lastFetchedHtml; every other code is dropped.
    switch (errorCode) {

    case -1:
    case -3:
      this.player.lastFetchedHtml = sourceText;
      return;

    default:
      return;

    }

  }

  @Override
  public final void onMetadata(StreamMetadata trackInfo) {

    // Uses the item captured at creation, so a late result still goes with the track it was
    // requested for.
    this.player.showTrackInfo(
        this.item,
        trackInfo);

  }

}
