/*
 * Handles the result of a track info fetch. It clears the pending loader and item references and
 * copies the title and description from the item. Artist, album and year come from the fetched
 * info, and then the visible dialog is switched.
 */
package com.CyleRia.RashidElMajid;

/**
 * Fills the track info fields for one item from fetched info. Then dialog 3 is replaced with
 * dialog 2.
 */
final class Audio122791ItemInfoListener
  implements TrackInfoListener {

  final Audio122791 activity;
  final AudioItem item;

  Audio122791ItemInfoListener(
    final Audio122791 act,
    final AudioItem         it ) {

    this.activity = act;
    this.item = it;
  }

  @Override
  public final void onTrackInfo( final TrackInfo info ) {
    activity.removeDialog( 3 );
    // Clearing trackInfoLoader here, and trackItem below, marks the fetch as finished in the
    // activity's shared state.
    activity.trackInfoLoader = null;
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

    // The shoutcast field is always blanked on this path, whatever info arrived.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    // The scroll position is reset and the flag set before the dialog is shown.
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.trackItem = null;
    activity.showDialog( 2 );
  }
}
