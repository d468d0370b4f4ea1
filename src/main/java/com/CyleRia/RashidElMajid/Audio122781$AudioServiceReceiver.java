/*
 * Turns player-service broadcasts into updates of the list activity's transport buttons, title,
 * seek bar and time text. The activity creates it with itself and registers it in onStart for
 * STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR. A state
 * change maps each PlayerState to button, blink and seek-bar updates and then redraws the list; a
 * position change moves the seek bar and elapsed time; text and error broadcasts set the title.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio122781$AudioServiceReceiver extends BroadcastReceiver {
	final Audio122781 activity;

	public Audio122781$AudioServiceReceiver(final Audio122781 activity) {
		super();

		this.activity = activity;
	}

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action;

        action = intent.getAction();
        // Every action is ignored unless the service holds the activity's own playlist, so
        // playback of another list never moves these controls.
        if (activity.isPlayingThisPlaylist()) {
	        if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
	            String state;

	            state = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
	            intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);

	            // The STATE extra must be an exact PlayerState name: valueOf throws
	            // NullPointerException when it is missing and IllegalArgumentException for an
	            // unknown name.
	            switch (PlayerState.valueOf(state)) {
	            case Preparing:
	                if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                }

	                activity.updatePlayPauseButtons(true);
	                activity.stopTimeBlink();

	                if (activity.seekBar != null) {
	                    activity.seekBar.setProgress(0);
	                }

	                activity.setCurrentTimeText("0:00");
	                break;

	            case Stopped:
	                activity.resetSeekBar();
	                activity.updatePlayPauseButtons(false);
	                activity.stopTimeBlink();

	                // On stop the title is cleared unless it already shows the no_track text.
	                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                	activity.setTrackTitle("");
	                }
	                break;

	            case Playing:
	            	activity.updateSeekBar();
	                activity.updatePlayPauseButtons(true);
	                activity.stopTimeBlink();
	                break;

	            case Paused:
	                activity.updatePlayPauseButtons(false);
	                activity.startTimeBlink();
	                break;

	            default:
	                break;
	            }

	            // Redraw the list to reflect the new player state.
	            {
	            	BaseAdapter adapter;

	            	adapter = (BaseAdapter) activity.getListAdapter();

	            	if (adapter != null) {
	            		adapter.notifyDataSetChanged();
	            	}
	            }
	        } else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
	            if (activity.seekBar != null) {
	                final int seekPosition;

	                seekPosition = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(seekPosition);
	                activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
	            }
	        } else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String audioText;

        		// A missing or empty text shows no_track; a real text becomes an empty title while
        		// the service is stopped and the title is not already no_track, matching the
        		// Stopped case above.
        		if ((audioText = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT")) == null || audioText.length() == 0) {
        			audioText = activity.getString(R.string.no_track);
        		} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        			audioText = "";
        		}

        		activity.setTrackTitle(audioText);
	        } else if (!"com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)
	                && "com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
	            final String audioText;

	            audioText = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");

	            if (audioText != null) {
	            	activity.setTrackTitle(audioText);
	            }
	        }
        }
    }
}
