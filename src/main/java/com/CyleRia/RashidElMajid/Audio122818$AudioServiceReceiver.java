/*
 * Receiver for player service broadcasts that mirrors the player in the activity's UI.
 * STATE_CHANGED drives the seek bar, time label, play and pause buttons, spinner and title, then
 * redraws the list. POSITION_CHANGED moves the seek bar. NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. isPlayingPlaylist is checked once per broadcast, before any action is looked at, so
 * nothing here ever touches the UI while another playlist plays.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Acts only while the service is playing this activity's playlist; otherwise every broadcast is
 * ignored.
 */
public class Audio122818$AudioServiceReceiver extends BroadcastReceiver {
    final Audio122818 activity;

    public Audio122818$AudioServiceReceiver(Audio122818 audio) {
        super();
        activity = audio;
    }

    public void onReceive(Context context, Intent intent)         {
        String action = intent.getAction();
        boolean playingPodcast = activity.isPlayingPlaylist();

        if (playingPodcast) {
            if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
                intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or names an unknown state.
                PlayerState playerState = PlayerState.valueOf(state);

                switch (playerState) {
                    case Stopped:
                        // Only the Stopped case looks up the seek bar when the field is null; the
                        // other cases skip a null seek bar.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);

                        // The spinner is stopped and the time label shown together; if either view
                        // is null, neither is touched.
                        if (activity.spinner != null && activity.timeCurrentView != null) {
                            activity.spinner.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Stopping clears the title unless it already shows the no_track
                        // placeholder.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar runs before the buttons switch to the playing look.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.spinner != null && activity.timeCurrentView != null) {
                            activity.spinner.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused starts the spinner but leaves the time label's visibility as it
                        // is.
                        if (activity.spinner != null) {
                            activity.spinner.start();
                        }
                        break;
                    case Preparing:
                        // Preparing resets progress and the label to 0:00 as Stopped does, but
                        // sets the buttons to playing and takes the title from the service when it
                        // is bound.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.spinner != null && activity.timeCurrentView != null) {
                            activity.spinner.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    // Other states change nothing here but still reach the list refresh below.
                    default:
                        break;
                }

                // Every state change redraws the rows so the current-track marker follows the
                // player.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the time label is not updated either.
                if (activity.seekBar != null) {
                    // A missing extra gives 0, which becomes both the progress and, formatted, the
                    // label.
                    int position = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                }
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newTitle = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");

                // An empty text shows no_track. While the player is stopped, a new text blanks the
                // title unless it already shows the placeholder.
                if ((newTitle == null) || (newTitle.length() == 0)) {
                    newTitle = activity.getString(R.string.no_track);
                }
                else {
                    if ((activity.audioService != null) &&
                            (activity.audioService.getState() == PlayerState.Stopped) &&
                            (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        newTitle = "";
                    }
                }
                activity.setTrackTitle(newTitle);
            }
            else if (!"com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
