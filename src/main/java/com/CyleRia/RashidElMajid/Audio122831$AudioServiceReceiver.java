/*
 * Turns audio-service broadcasts into screen updates on the activity given to the constructor.
 * State changes drive the play and pause buttons, the seek bar, the elapsed time and the time
 * display ticker, then redraw the list rows. Position, now-playing text and error broadcasts each
 * update a single widget. Every branch goes through the activity's package-visible fields and
 * setters, which look views up again when onStop has cleared them.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio122831$AudioServiceReceiver extends BroadcastReceiver {
    final Audio122831 activity;

    public Audio122831$AudioServiceReceiver(Audio122831 activity) {
        super();
this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are handled only while the bound service holds this activity's playlist, so
        // playback of another list leaves this screen unchanged.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
                intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                // The state extra must be the exact name of a PlayerState constant; valueOf throws
                // on a missing or unknown name.
                PlayerState playerState = PlayerState.valueOf(stateString);
                switch (playerState) {
                // A new track is loading: its title is shown, the ticker is stopped with the
                // elapsed time forced visible, and the bar and time go back to zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.timeDisplayTicker != null && activity.timeCurrent != null) {
                        activity.timeDisplayTicker.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrent("0:00");
                    break;
                case Stopped:
                    // onStop nulls the seek bar field, so it is looked up again here before being
                    // reset.
                    if (activity.seekBar == null) activity.seekBar =
                            (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null) activity.seekBar.setProgress(0);
                    activity.setTimeCurrent("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.timeDisplayTicker != null && activity.timeCurrent != null) {
                        activity.timeDisplayTicker.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    // Only a title other than the no-track placeholder is blanked, so that
                    // placeholder survives a stop.
                    if (activity.statusText != null && !activity.statusText.equals(
                            activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.timeDisplayTicker != null && activity.timeCurrent != null) {
                        activity.timeDisplayTicker.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    break;
                // Paused starts the ticker; the Preparing, Stopped and Playing branches stop it
                // and make the elapsed time visible again.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.timeDisplayTicker != null) {
                        activity.timeDisplayTicker.start();
                    }
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change so the adapter shows the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while the seek bar field is null, as it is from
                // onStop until updateSeekBar or a Stopped broadcast finds it again.
                SeekBar _seekBar = activity.seekBar;
                if (_seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
                    _seekBar.setProgress(seekPosition);
                    String timeString = TimeFormatter.format(seekPosition);
                    activity.setTimeCurrent(timeString);
                }
            } else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track placeholder; other text becomes an
                // empty title while the service is stopped and the title is not the placeholder,
                // matching the Stopped branch.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
                String errorMsg =
                        intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (errorMsg != null) activity.setTrackTitle(errorMsg);
            }
        }
    }
}
