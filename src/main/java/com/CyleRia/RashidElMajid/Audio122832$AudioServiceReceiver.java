/*
 * Turns player broadcasts from the audio service into updates of the activity's seek bar, time
 * labels, title and play/pause buttons. Every message is ignored unless isPlaylistPlaying reports
 * that the service holds the activity's playlist. A state change switches on PlayerState and then
 * redraws the list rows, while position, now-playing text and error messages each update one
 * widget.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for messages from the audio service.
 */
public class Audio122832$AudioServiceReceiver extends BroadcastReceiver {
	final Audio122832 activity;
	
	public Audio122832$AudioServiceReceiver(Audio122832 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// don't process the message unless it's for our playlist
		if (activity.isPlaylistPlaying()) {
			if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
				@SuppressWarnings("unused") int playerType = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlayerState constant, because Enum.valueOf rejects
				// any other string and a null name as well.
				switch (PlayerState.valueOf(state)) {
				case Stopped:
					// Set the seek bar and "Current Time" to 0
					activity.resetSeekBar();

					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// The title is cleared only when it shows something other than the no-track
					// string, so that placeholder survives a stop; a null statusText leaves the
					// title as it is.
					if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					// -- -- progress bar
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// -- -- "Current Time"
					activity.setCurrentTimeText("0:00");

					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
				// Nothing is updated until the seek bar has been looked up; the current-time label
				// is skipped along with it.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}				
			}
			else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String status = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. Non-empty text is blanked when the
				// service is stopped and the title is not already the no-track string; for
				// example, a stopped service sending a track name while the title shows an older
				// name clears the title.
				if ((status == null) || (status.length() == 0)) {
					status = activity.getString(R.string.no_track);
				}
				else {
					if ((activity.audioService != null) && 
							(activity.audioService.getState() == PlayerState.Stopped)) {
						if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
							status = "";
						}
					}
				}
				activity.setTrackTitle(status);
			}
			else if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for track changes.
			}
			else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
