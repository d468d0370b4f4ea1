/*
 * Applies AudioService broadcasts to Audio122783's views. State changes set the title, the
 * play/pause buttons, the seek bar and the blinking time label, then redraw the rows. Position
 * changes move the bar and the time, while text changes and errors set the title line.
 * TRACK_CHANGED is registered by the activity but matches no branch here, so it has no effect.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies player broadcasts to the activity's views. Every broadcast is ignored unless the service
 * is on this activity's playlist, so playback from another screen leaves this one unchanged.
 */
public class Audio122783$AudioServiceReceiver
	extends BroadcastReceiver {
	
	final Audio122783 activity;
	
	public Audio122783$AudioServiceReceiver(Audio122783 listener) {
		activity = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// The check uses the activity's current playlist and service on each broadcast, so it
		// stays right after the list is swapped or the service connects.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {						
				String stateName =
						intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
				
				@SuppressWarnings("unused")
				int playerTypeCtrl = intent.getIntExtra(
						"com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);

				// Throws if the STATE extra is absent or names no PlayerState constant.
				PlayerState state = PlayerState.valueOf(stateName);
				
				// PlayerState values other than the four below change no views but still reach the
				// row redraw.
				switch (state) {
				case Preparing:
					// The title is read from the service rather than from the intent, so it is set
					// only while the service reference exists.
					if (activity.audioService != null) {
        				String trackTitle = activity.audioService.getNowPlayingText();
        				activity.setTrackTitle(trackTitle);
					}
					// Inside this branch isPlayingThisPlaylist is already true, so passing true
					// shows the pause button.
					activity.updatePlayPauseButtons(true);
        
					// The progress indicator stops while preparing, playing or stopped, and starts
					// only when paused.
					if (activity.timeBlinker != null && activity.timeCurrent != null) {
						activity.timeBlinker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
        			activity.setCurrentTime("0:00");
					break;
				
				case Playing:
		      		// updateSeekBar rereads duration and position and, while playing, posts the
		      		// next seekUpdater run one second later.
		      		activity.updateSeekBar();
		      		activity.updatePlayPauseButtons(true);

		      		if (activity.timeBlinker != null && activity.timeCurrent != null) {
		      			activity.timeBlinker.stop();
		      			activity.timeCurrent.setVisibility(View.VISIBLE);
		      		}
		      		
					break;
					
				case Paused:
					// Passing false always shows the play button and hides pause.
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null) {
						activity.timeBlinker.start();
					}
					break;
					
				case Stopped:
					// onStop clears the seekBar field, so a stop that arrives before the next
					// updateSeekBar looks the bar up here first.
					if (activity.seekBar == null) {
       					activity.seekBar = (SeekBar)
       						activity.findViewById(R.id.seekbar);
      				}
				
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
						
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null && activity.timeCurrent != null) {
						activity.timeBlinker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					
					// On stop, the title is cleared unless it already shows the no_track
					// placeholder.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						// setTrackTitle also stores the empty string in statusText, which is what
						// onSaveInstanceState saves.
						activity.setTrackTitle("");
					}
					
					break;
					
				default:
					break;
				}
				
				// Rows are redrawn after every state change so they reflect the new state.
				@SuppressWarnings("unchecked")
				BaseAdapter adapter = (BaseAdapter)
				activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions that arrive while seekBar is null are dropped, and the time label is
				// not updated either.
				if (activity.seekBar != null) {
					int sliderPos = intent.getIntExtra(
							"com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(sliderPos);
					activity.setCurrentTime(
							TimeFormatter.format(sliderPos));
			  	}
			} else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle =
						intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes the no_track placeholder. While the player is stopped, a real
				// title is replaced by "" so no stale title stays.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					trackTitle = "";
				}
				
				activity.setTrackTitle(trackTitle);
			} else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
				String message =
						intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
