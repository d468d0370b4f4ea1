/*
 * Mirrors the player service's broadcasts onto the activity's controls. State changes switch the
 * play and pause buttons, the seek bar and the blinking current time. Position changes move the
 * seek bar, and text changes and errors set the track title. It acts only while the service plays
 * the activity's own playlist, so broadcasts about another list leave this screen untouched. The
 * activity passed to the constructor registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio122815$AudioServiceReceiver extends BroadcastReceiver {
    final Audio122815 activity;
    public Audio122815$AudioServiceReceiver(Audio122815 audio) {
        super();
        activity = audio;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        final Audio122815 activity = this.activity;
        // isPlayingPlaylist needs both a bound service and a loaded playlist, so until both exist
        // the whole body is skipped and the broadcast is dropped.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
                intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException when the state extra is missing.
                switch(PlayerState.valueOf(state)) {
                    case Preparing:
                        // A new track is loading: show its title, keep the pause button up, end
                        // any pause blink and zero the position before the first POSITION_CHANGED
                        // arrives.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // The title is blanked unless it already reads the no_track text, so that
                        // message survives a stop.
                        if ((activity.statusText != null) &&
                                ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar pulls duration and position from the service and schedules
                        // the next progress update one second later.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused starts the blink of the current time.
                        activity.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so each one is drawn against the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar's maximum is the duration in milliseconds set by updateSeekBar, so
                // the position extra is applied in the same unit; a missing extra moves it to 0.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. A non-empty text that arrives while the
                // service is stopped blanks the title instead, unless the title currently reads
                // no_track, in which case the new text is shown.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null) &&
                        (activity.audioService.getState() == PlayerState.Stopped) &&
                        (activity.statusText != null) &&
                        ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
