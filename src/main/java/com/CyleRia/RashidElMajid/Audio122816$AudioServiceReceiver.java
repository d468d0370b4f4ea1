/*
 * Turns AudioService broadcasts into updates of Audio122816's controls. State changes toggle play
 * and pause, reset or refresh the seek bar and start or stop the time blink. Position broadcasts
 * move the bar, text broadcasts set the title line and error broadcasts show their message. The
 * activity's statusText and audioService decide whether an incoming title is blanked. A
 * TRACK_CHANGED broadcast falls through every branch.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity's controls from AudioService broadcasts. Every broadcast is ignored unless
 * the service plays the displayed playlist.
 */
public class Audio122816$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The receiver lives from registration in onStart to removal in onStop, and reads and writes
	 * the activity's controls through this reference.
	 */
	final Audio122816 activity;
	
	public Audio122816$AudioServiceReceiver(Audio122816 activity) {
		super();

		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

		// The check comes before the action is read, so while another playlist plays even position
		// updates and error messages are dropped.
		if (activity.isPlayingPlaylist()) {
	        if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
	    		String stateName = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
	    		intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
	    		
	    		// A missing or unknown state extra makes valueOf throw.
	    		switch (PlayerState.valueOf(stateName)) {
	    		// Progress and time are zeroed because a track being prepared has no position yet.
	    		case Preparing:
					// May have to wait until now for the track name to be available
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Passing true still shows play unless the displayed playlist is the
					// service's.
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
			        
			        if (activity.seekBar != null) {
			        	activity.seekBar.setProgress(0);
			        }

        			activity.setCurrentTime("0:00"); // Set the current time in the corresponding text view

					break;
	    		// resetSeekBar zeroes the bar and writes 0:00, and showCurrentTime ends any pause
	    		// blink so the zero time stays visible.
	    		case Stopped:
	    			activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					
					// Clear the status text unless it shows that there is no track
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
	    		case Playing:
	    			// Immediately update the progress, then start updating every second
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					
					break;
	    		// The bar is not reset here, so it keeps the paused position while the time text
	    		// blinks.
	    		case Paused:
					activity.updatePlayPauseButtons(false);
					activity.blinkCurrentTime();

					break;
	    		default:
	    			break;
	    		}
	    		
	    		// Rows are redrawn after every state change so they reflect the new state.
	    		BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();

	    		if (listAdapter != null) {
	    			listAdapter.notifyDataSetChanged();
	    		}
	        } else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
		        if (activity.seekBar != null) {
		        	// A missing extra reads as 0, which moves the bar to the start.
		        	int seekPos = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
		        	
		        	activity.seekBar.setProgress(seekPos);
		        	
		        	// Update the current time in the corresponding text view
		        	activity.setCurrentTime(TimeFormatter.format(seekPos));
		        }
	        } else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String nowPlayingText = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");

	        	// Empty text shows no_track. While stopped, any other incoming text is blanked
	        	// unless the status already shows no_track.
	        	if (nowPlayingText == null || nowPlayingText.length() == 0) {
	        		nowPlayingText = activity.getString(R.string.no_track);
	        	} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
	        		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		        		// Clear the status label once playback has stopped
		        		nowPlayingText = "";
	        		}
	        	}
	        	
	        	activity.setTrackTitle(nowPlayingText);
	        } else if (!"com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)
	        		&& "com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
	        	// Reached only for ERROR. A missing message leaves the title as it was.
	        	String errorMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
	        	
	        	if (errorMessage != null) {
	        		activity.setTrackTitle(errorMessage);
	        	}
	        }
		}
	}
}
