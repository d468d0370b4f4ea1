/*
 * Receiver that mirrors audio service broadcasts into the activity's controls. It turns state
 * changes into play/pause icons, progress blinking and seek bar resets, position updates into seek
 * bar progress and time text, and text or error broadcasts into the title. Every broadcast is
 * ignored unless the activity reports it is playing the playlist.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 *	Keeps the play/pause icon, seek bar, and playing title display in sync
 *	with the current audio service's play state.
 */
public class Audio122789$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio122789 activity;
	
	public Audio122789$AudioServiceReceiver(Audio122789 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// When another source is playing, the playlist screen's controls are left untouched.
		if (this.activity.isPlayingPlaylist())
		{
			if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
				intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must name a PlayerState constant; valueOf throws if it is
				// missing or unknown.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState)
				{
					case Preparing:
					{
						// Without a bound service, the title is left as is but the other controls
						// still reset.
						if (this.activity.audioService != null)
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopProgressBlink();
						SeekBar seekBar = this.activity.seekBar;
						if (seekBar != null)
							seekBar.setProgress(0);
						// "0:00" matches the seek bar progress of 0 set just above.
						this.activity.setCurrentTime("0:00");
						break;
					}
					case Stopped:
					{
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopProgressBlink();

						// Stopping blanks the title unless it already shows the no_track text,
						// which stays visible.
						if (this.activity.statusText != null && this.activity.statusText.equals(this.activity.getString(R.string.no_track)) == false)
						{
							this.activity.setTrackTitle("");
						}
						break;
					}
					case Playing:
					{
						this.activity.refreshControls();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopProgressBlink();
						break;
					}
					case Paused:
					{
						this.activity.updatePlayPauseButtons(false);
						// Blinking marks a paused position and is stopped by each other state.
						this.activity.startProgressBlink();
						break;
					}
					default:
					{
						break;
					}
				}

				// Rows are redrawn after any state change so the list reflects the new state.
				final BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
			else
			if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action))
			{
				final SeekBar seekBar = this.activity.seekBar;
				if (seekBar != null)
				{
					// A missing extra moves the bar to 0.
					int newPosition = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
					seekBar.setProgress(newPosition);
					String position = TimeFormatter.format(newPosition);
					this.activity.setCurrentTime(position);
				}
			}
			else
			if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String trackTitle = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls through to the no_track string.
				if (trackTitle != null && trackTitle.length() != 0)
				{
					//
					//	While stopped, clear the title unless it already shows the no_track string.
					//	
					if (this.activity.audioService != null && 
							this.activity.audioService.getState() == PlayerState.Stopped &&
							this.activity.statusText != null && 
							this.activity.statusText.equals(this.activity.getString(R.string.no_track)) == false)
					{
						trackTitle = "";
					}
				}
				else
				{
					trackTitle = this.activity.getString(R.string.no_track);
				}
				
				this.activity.setTrackTitle(trackTitle);
			}
			else
			if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (errorMessage != null)
				{
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
