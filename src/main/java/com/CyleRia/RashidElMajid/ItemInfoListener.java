package com.CyleRia.RashidElMajid;

/**
 * Fills the track info fields for one item from fetched info. Then dialog 3 is replaced with
 * dialog 2.
 */
final class ItemInfoListener
  implements TrackInfoListener {

  final Audio122790 activity;
  final AudioItem item;

  ItemInfoListener(
    final Audio122790 act,
    final AudioItem    it ) {

    this.activity = act;
    this.item = it;
  }

  @Override
  public final void onTrackInfo( final TrackInfo info ) {
    activity.removeDialog( 3 );
    Audio122790.clearTrackInfo( activity );
    activity.trackInfoTitle = item.getTitle();

    // A null info leaves artist, album and year as empty strings, never null.
    if ( info != null ) {
      activity.trackInfoArtist = info.getArtist();
      activity.trackInfoAlbum = info.getAlbum();
      activity.trackInfoYear = info.getYear();
    }
    else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }

    activity.trackInfoShoutcast = "";
    activity.trackInfoStream = item.getStream();
    // The view is prepared and the flag set before the dialog is shown.
    Audio122790.prepareInfoView( activity );
    activity.showingTrackInfo = true;
    Audio122790.updateTrackInfoView( activity );
    activity.showDialog( 2 );
  }
}
