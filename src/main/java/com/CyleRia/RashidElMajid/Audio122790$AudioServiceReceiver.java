/*
 * Turns broadcasts from the audio service into updates of the owning Audio122790's play and pause
 * buttons, seek bar, time text, blinking time indicator and title line. It works directly on the
 * activity's package-visible fields and methods, so it depends on the activity registering it in
 * onStart and unregistering it in onStop. Every action is ignored unless isPlayingPlaylist reports
 * that the service holds the activity's own playlist. State changes also redraw the list rows,
 * while position, text and error broadcasts touch only the seek bar or the title.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// A receiver that updates the activity when the audio service changes state.
public class Audio122790$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor; every update below reads or writes this activity's fields.
	 */
	final Audio122790 activity;

	public Audio122790$AudioServiceReceiver(Audio122790 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
	    // isPlayingPlaylist is false while the service is unbound or the local playlist is null,
	    // so broadcasts arriving before onServiceConnected are dropped.
	    if(activity.isPlayingPlaylist()) {
	        if("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
		        String stateExtra = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
		        intent.getIntExtra(
		        	"com.CyleRia.RashidElMajid.extra.PLAYER_TYPE",
		        	0);
	            // The STATE extra must be the exact name of a PlayerState constant; Enum.valueOf
	            // throws on a null or unknown name.
	            PlayerState state = PlayerState.valueOf(stateExtra);
	            switch (state) {
	            case Preparing:
	                if (activity.audioService != null) {
	                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                }
                	// A track being prepared counts as playing, so the pause button shows before
                	// sound starts.
                	activity.updatePlayPauseButtons(true);
	                // The time text is made visible and the blinker stopped because an earlier
	                // Paused state may have left it blinking or hidden.
	                if (activity.timeBlinker != null
		                && activity.timeCurrentView != null)
	                {
		            	activity.timeBlinker.stop();
	                	activity.timeCurrentView.setVisibility(View.VISIBLE);
	                }
	                if(activity.seekBar != null) {
	                	activity.seekBar.setProgress(0);
	                }
	                activity.setCurrentTime("0:00");
	                break;

	            case Playing:
	                // updateSeekBar sets the maximum and position from the service and, while it
	                // plays, posts progressUpdater to refresh again after one second.
	                activity.updateSeekBar();
                	activity.updatePlayPauseButtons(true);
	                if (activity.timeBlinker != null
		                && activity.timeCurrentView != null)
	                {
		            	activity.timeBlinker.stop();
	                	activity.timeCurrentView.setVisibility(View.VISIBLE);
	                }
	                break;

	            // Paused starts the indicator described on timeBlinker.
	            case Paused:
	                activity.updatePlayPauseButtons(false);
                	if (activity.timeBlinker != null) {
		            	activity.timeBlinker.start();
                	}
	                break;

	            case Stopped:
	            	// onStop clears seekBar and it may not have been found yet, so it is looked up
	            	// here so that the reset to zero still reaches the view.
	            	if(activity.seekBar == null) {
	        			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	            	}
	                if(activity.seekBar != null) {
	                	activity.seekBar.setProgress(0);
	                }
	                activity.setCurrentTime("0:00");
	                activity.updatePlayPauseButtons(false);
	                if (activity.timeBlinker != null
		                && activity.timeCurrentView != null)
	                {
		            	activity.timeBlinker.stop();
	                	activity.timeCurrentView.setVisibility(View.VISIBLE);
	                }
	                String statusText = activity.statusText;
	                // A real track title is blanked on stop, but the no_track placeholder is kept.
	                if(statusText != null && !statusText.equals(activity.getString(R.string.no_track))) {
	                	activity.setTrackTitle("");
	                }
	                break;

	            default:
	            	break;
	            }
	            // Rows are redrawn after every state broadcast, whichever case ran.
	            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
	            if(listAdapter != null) {
	            	listAdapter.notifyDataSetChanged();
	            }

	        } else if("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {

	            // Update the seek bar for the current track.
	        	if(activity.seekBar != null) {

	                // Uses the same units as the maximum that updateSeekBar takes from
	                // getDuration; a missing extra moves the bar to 0.
	                int seekPos = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);

	                // Update the progress bar.
                    activity.seekBar.setProgress(seekPos);

                    // Update the current position text.
                    activity.setCurrentTime(TimeFormatter.format(seekPos));
	            }

	        } else if("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

	            // Show the now playing text, or a placeholder if there is none.
	            String metadata = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
	            if(metadata == null || metadata.length() == 0) {
	            	metadata = activity.getString(R.string.no_track);
	            } else if(activity.audioService != null) {
	            	PlayerState state = activity.audioService.getState();
	            	// While stopped, an incoming title is blanked if the current title is already
	            	// a real track, matching the Stopped case above.
	            	if(state == PlayerState.Stopped &&
		            	activity.statusText != null &&
	            		!activity.statusText.equals(activity.getString(R.string.no_track)))
	            	{
		            	metadata = "";
	            	}
	            }
                activity.setTrackTitle(metadata);

	        } else if("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)) {
	        	// Nothing to do.
	        } else if("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
	        	// A missing message leaves the current title in place.
	        	String name = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
	            if(name != null) {
			    	activity.setTrackTitle(name);
	            }
	        }
        }
	}
}
