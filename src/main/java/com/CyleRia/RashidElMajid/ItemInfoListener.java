/*
 * Fills the activity's track info fields when info for one item arrives, then opens dialog 2 to
 * show them. Dialog 3 is removed and loadTask cleared first. Title and description always come
 * from the item; artist, album and year come from the info, or are empty strings when info is
 * null.
 */
package com.CyleRia.RashidElMajid;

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
    activity.loadTask = null;
    activity.trackInfoTitle = item.getTitle();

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
    activity.trackInfoDescription = item.getDescription();
    // The flag is set before the dialog is shown.
    activity.showingTrackInfo = true;
    activity.trackItem = null;
    activity.showDialog( 2 );
  }
}
