/*
 * Used when track details are not fetched: it removes dialog 3, drops the pending item and loader
 * references, fills the info fields from the item alone and sets showingTrackInfo before calling
 * showDialog(2).
 */
package com.CyleRia.RashidElMajid;

/**
 * Opens the info dialog with only the title and description. Every other field is blanked.
 */
final class Audio122813ShowTrackInfoRunnable implements Runnable {

	Audio122813ShowTrackInfoRunnable(Audio122813 activity, AudioItem item) {
	    this.activity = activity;
	    this.item = item;
	  }
	@Override
	public final void run() {
		 activity.removeDialog(3);

		    activity.pendingTrackInfoItem = null;
		    activity.trackInfoLoader = null;
		    activity.trackInfoTitle = item.getTitle();
		    // Artist, album, year and shoutcast are set to empty strings, not null.
		    activity.trackInfoArtist = "";
		    activity.trackInfoAlbum = "";
		    activity.trackInfoYear = "";
		    activity.trackInfoShoutcast = "";
		    activity.trackInfoDescription = item.getDescription();
		    activity.showingTrackInfo = true;

		    activity.showDialog(2);	
		
	}
	final Audio122813 activity;
	final AudioItem item;
}
