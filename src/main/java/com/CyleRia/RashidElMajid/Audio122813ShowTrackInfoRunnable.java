package com.CyleRia.RashidElMajid;

/**
 * Opens the info dialog with only the title and source. Every other field is blanked.
 */
final class Audio122813ShowTrackInfoRunnable implements Runnable {

	Audio122813ShowTrackInfoRunnable(Audio122813 activity, AudioItem item) {
	    this.activity = activity;
	    this.item = item;
	  }
	@Override
	public final void run() {
		 // Dialog 3 is closed before dialog 2 opens.
		 activity.removeDialog(3);

		    Audio122813.clearTrackInfoFields(activity);
		    Audio122813.resetTrackInfoTask(activity);
		    activity.trackInfoTitle = item.getTitle();
		    activity.trackInfoArtist = "";
		    activity.trackInfoAlbum = "";
		    activity.trackInfoYear = "";
		    activity.trackInfoShoutcast = "";
		    activity.trackInfoSource = item.getSource();
		    Audio122813.refreshTrackInfo(activity);
		    activity.showingTrackInfo = true;

		    activity.showDialog(2);	
		
	}
	final Audio122813 activity;
	final AudioItem item;
}
