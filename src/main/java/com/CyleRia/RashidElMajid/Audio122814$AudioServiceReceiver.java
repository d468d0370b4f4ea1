/*
 * Turns player service broadcasts into updates of the activity's title, seek bar, time labels,
 * play and pause buttons and list rows. It acts only while isPlayingPlaylist() holds, so
 * broadcasts about a different list leave these controls alone. A state change redraws the
 * controls for that state and refreshes the rows. Position, now-playing text and error broadcasts
 * each update one part of the controls. The receiver keeps the activity given to its constructor
 * and reads and writes that activity's package-private fields directly.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio122814$AudioServiceReceiver extends BroadcastReceiver {
    final Audio122814 activity;

    public Audio122814$AudioServiceReceiver(Audio122814 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Everything below is skipped unless the service is playing this activity's own playlist.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
                intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of a PlayerState constant, since Enum.valueOf
                // throws for a null or unknown name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // A new track is being prepared, so its text is shown, the pause button is
                    // shown, and the position display restarts at zero.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    }
                    case Stopped: {
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
                        // The title is cleared on stop unless it currently shows the no-track
                        // string, which is kept.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        break;
                    }
                    // While paused the current time blinks, and each other state stops the
                    // blinking.
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlinking();
                        break;
                    }
                }
                // Each state change redraws all rows through the adapter, when one is set.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The int position becomes both the bar's progress and the formatted current
                    // time, so it has to share the unit of the max that updateSeekBar sets from
                    // the service's duration.
                    int position = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    String time = TimeFormatter.format(position);
                    activity.setTimeCurrent(time);
                }
            } else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String text = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
                // Empty or null text becomes the no-track string. Non-empty text that arrives
                // while the service is stopped becomes an empty title, unless the title already
                // shows the no-track string, in which case the new text is shown.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title unchanged.
                String message = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
