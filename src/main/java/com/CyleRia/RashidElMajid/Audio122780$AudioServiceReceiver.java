/*
 * Turns the playback service's broadcasts into updates of the host activity's controls, but only
 * while the service is playing the host's own playlist. A state change drives the play/pause
 * buttons, the time blinker, the seek bar and the title, and then redraws the list rows. A
 * position change moves the seek bar and the time text. A now-playing text or an error message
 * replaces the title. The host's view fields are read here and, for the seek bar, filled in here,
 * so this receiver shares that state with the activity.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio122780$AudioServiceReceiver extends BroadcastReceiver {

	final Audio122780 host;
	public Audio122780$AudioServiceReceiver(Audio122780 activity) {
		host = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts arriving while the service holds another playlist are dropped whole, so
		// another list's playback never touches this screen.
		boolean playing = host.isPlayingPlaylist();

		if (playing) {
			if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");

				intent.getIntExtra(
						"com.CyleRia.RashidElMajid.extra.PLAYER_TYPE",
						0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState constant, and NullPointerException when the state extra is absent.
				PlayerState state = PlayerState.valueOf(stateName);

				switch (state) {
				case Paused:
					host.updatePlayPauseButtons(false);
					if (host.timeBlinker != null) {
						host.timeBlinker.start();
					}
					break;
				case Playing:
					host.refreshSeekBar();
					host.updatePlayPauseButtons(true);

					// The time view is made visible right after the blinker stops, so it is not
					// left in whatever visibility it last had.
					if ((host.timeBlinker != null)
							&& (host.currentTimeView != null)) {
						host.timeBlinker.stop();
						host.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Preparing: {
					if (host.audioService != null) {
						String trackName = host.audioService.getNowPlayingText();
						host.setTrackTitle(trackName);
					}
					host.updatePlayPauseButtons(true);
					if ((host.timeBlinker != null)
							&& (host.currentTimeView != null)) {
						host.timeBlinker.stop();
						host.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (host.seekBar != null) {
						host.seekBar.setProgress(0);
					}
					host.setCurrentTime("0:00");
				}
					break;
				case Stopped: {
					// onStop clears the host's seekBar field, so the bar is looked up again before
					// it is reset to 0.
					if (host.seekBar == null) {
						host.seekBar = (SeekBar) host.findViewById(R.id.seekbar);
					}
					if (host.seekBar != null) {
						host.seekBar.setProgress(0);
					}
					host.setCurrentTime("0:00");
				}
					host.updatePlayPauseButtons(false);
					if ((host.timeBlinker != null)
							&& (host.currentTimeView != null)) {
						host.timeBlinker.stop();
						host.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it already shows the no-track text. For example,
					// a leftover track name becomes empty, while the no-track message stays.
					if ((host.statusText != null)
							&& !host.statusText.equals(host
									.getString(R.string.no_track))) {
						host.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) host.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (host.seekBar != null) {
					int seekPosition = intent
							.getIntExtra(
									"com.CyleRia.RashidElMajid.extra.SEEK_POSITION",
									0);
					host.seekBar.setProgress(seekPosition);
					String posText = TimeFormatter.format(seekPosition);
					host.setCurrentTime(posText);
				}
			} else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. A real text is still
				// replaced by an empty title when the service is stopped and the title shows
				// anything other than that string.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = host.getString(R.string.no_track);
				} else {
					if (host.audioService != null) {
						if (host.audioService.getState() == PlayerState.Stopped) {
							if ((host.statusText != null)
									&& !host.statusText.equals(host
											.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				}
				host.setTrackTitle(nowPlayingText);
			} else if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED"
					.equals(action)) {

			} else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					host.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
