/*
 * Handles the result of a track-info lookup for one item, copying the title and description from
 * the item and the artist, album and year from the result into the activity's info fields.
 */
package com.CyleRia.RashidElMajid;

final class Audio122813TrackDetailsCallback implements TrackInfoListener {

  Audio122813TrackDetailsCallback(Audio122813 activity, AudioItem item) {
	    this.activity = activity;
	    this.item = item;
	  }
  /**
   * Closes dialog 3, then refills the fields before dialog 2 is shown.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    activity.pendingTrackInfoItem = null;
    activity.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog, with empty artist, album and year.
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.getArtist();
      activity.trackInfoAlbum = trackInfo.getAlbum();
      activity.trackInfoYear = trackInfo.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.showingTrackInfo = true;
    // Once trackInfoLoader is null, Audio122813CancelTaskListener skips its cleanup, since that
    // listener acts only while the loader is set.
    activity.trackInfoLoader = null;
    activity.showDialog(2);
  }
  final Audio122813 activity;
  final AudioItem item;
}
