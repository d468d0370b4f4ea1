/*
 * Copies the service's playback position into the seek bar and the current-time label, then posts
 * activity.positionUpdater again one second later while the service reports playing.
 */
package com.CyleRia.RashidElMajid;

final class Audio122813ProgressUpdater implements Runnable {
  Audio122813ProgressUpdater(Audio122813 activity) {
	    this.activity = activity;
	  }

	  @Override
	  public final void run() {
	    if (activity.audioService != null) {
	    	if (activity.seekBar != null) {
	            int progress = activity.audioService.getPosition();
	            // A position of -1 still goes to the seek bar unchanged, but the label shows 0:00
	            // instead of a formatted time.
	            if (progress != -1) {
	                activity.seekBar.setProgress(progress);
	                activity.setCurrentTime(TimeFormatter.format(progress));
	              } else {
	                activity.seekBar.setProgress(progress);
	                activity.setCurrentTime("0:00");
	              }
	        // When not playing, no further update is posted from here.
	        if (activity.audioService.isPlaying()) {
	      	  activity.seekBar.postDelayed(activity.positionUpdater, 1000);
	        }
	    	}
	    		
	    }
	  }
	final Audio122813 activity;
}
