/*
 * Turns the audio service's broadcasts into UI updates for Audio122784, choosing the work by
 * action string. STATE_CHANGED sets the buttons, seek bar, blinking and title for each PlayerState
 * and redraws the rows. POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED sets the
 * title, and ERROR puts its message in the title. TRACK_CHANGED is received but changes nothing.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors audio service broadcasts onto the activity's title, seek bar and buttons. It is
 * registered in onStart and unregistered in onStop.
 */
public class Audio122784$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Held for the receiver's lifetime; onStop unregisters the receiver and drops it.
	 */
	final Audio122784 activity;

	public Audio122784$AudioServiceReceiver(final Audio122784 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Every broadcast is dropped unless the service is on this activity's playlist, so
		// playback of another list never moves these controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateString = intent
						.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
				intent.getIntExtra(
						"com.CyleRia.RashidElMajid.extra.PLAYER_TYPE",
						0);
				// valueOf throws on a null or unknown name, so the STATE extra must be a
				// PlayerState name.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
				// Preparing: the title comes from the service, pause shows, blinking stops, and
				// the time goes back to the start for the new track.
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Passing true shows pause; updatePlayPauseButtons also requires the service
					// to be on this playlist, which the outer check has already ensured.
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}
				case Playing: {
					// updateSeekBar also schedules the once-a-second position update while
					// playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				}
				case Paused: {
					activity.updatePlayPauseButtons(false);
					// Paused: play shows, and the current time blinks until a later state stops
					// it.
					activity.startBlinking();
					break;
				}
				case Stopped: {
					// resetSeekBar puts the bar at 0 and the time at 0:00.
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// Stopped clears the title unless it already shows the no_track text.
					if ((activity.statusText != null)
							&& (activity.statusText.equals(activity
									.getString(R.string.no_track)) == false)) {
						activity.setTrackTitle("");
					}
					break;
				}
				// Any other state only reaches the row redraw below.
				default:
					break;
				}
				// Rows are redrawn after every state change, so each row reflects the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, which moves the bar to the start.
					int position = intent
							.getIntExtra(
									"com.CyleRia.RashidElMajid.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Once playback has stopped, any other text is
				// blanked unless the title already reads no_track.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity
							.getString(R.string.no_track);
				} else if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlayerState.Stopped)
						&& (activity.statusText != null)
						&& (activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else {
				if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED"
						.equals(action)) {
					;
				} else {
					if ("com.CyleRia.RashidElMajid.broadcast.ERROR"
							.equals(action)) {
						String errorMessage = intent
								.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
						// A null message leaves the title as it was.
						if (errorMessage != null) {
							activity.setTrackTitle(errorMessage);
						}
					}
				}
			}
		}
	}
}
