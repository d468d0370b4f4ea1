/*
 * Turns AudioService broadcasts into updates of an Audio122828 activity's title, seek bar, time
 * label, play and pause buttons, and time blink. STATE_CHANGED sets the controls for each
 * PlayerState and then redraws the rows. POSITION_CHANGED moves the seek bar and the time.
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR puts its message in the title. TRACK_CHANGED
 * and other actions change nothing here.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Applies AudioService broadcasts to the activity's controls. Broadcasts are ignored unless the
 * service is playing this activity's playlist.
 */
public class Audio122828$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Fixed at construction; every update goes to this one activity.
     */
    final Audio122828 activity;

    public Audio122828$AudioServiceReceiver(Audio122828 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // With no service bound, or with the service on another playlist, every broadcast is
        // dropped here before any branch runs.
        if (!activity.isPlayingOurPlaylist()) return;

        if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action))
        {
            String playerStateName = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
            intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);

            // valueOf throws if the STATE extra is missing or names no PlayerState.
            switch (PlayerState.valueOf(playerStateName))
            {
                // Preparing shows the pause button and resets the seek position to zero.
                case Preparing:
                    // The title is taken from the service while the track is still preparing, so
                    // it appears before playback starts.
                    if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());

                    // true shows pause, because the guard above already proved that the service
                    // plays this playlist.
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();

                    if (activity.seekBar != null) activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");

                    break;
                // Stopped clears the title, unless it already shows no_track.
                case Stopped:
                    // resetSeekBar finds the bar again if onStop dropped it, sets it to 0 and sets
                    // the label to 0:00.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();

                    // Clear the title unless it already shows the no_track text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) activity.setTrackTitle("");

                    break;
                case Playing:
                    // refreshControls reads the duration and position again and restarts the
                    // one-second seek updates while playing.
                    activity.refreshControls();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;
                // Paused shows the play button and blinks the time.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;
                default:
                    break;
            }
            // end switch

            BaseAdapter adapterView = (BaseAdapter)activity.getListAdapter();
            // The rows are redrawn after every state change, even for a state the switch does not
            // handle.
            if (adapterView != null) adapterView.notifyDataSetChanged();
        }
        else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action))
        {
            if (activity.seekBar != null)
            {
                // A missing extra gives 0, which moves the bar and the label to the start.
                int seekPosition = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
            // end if
        }
        else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            // Null and empty text are handled the same way.
            String nowPlayingText = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");

            // Empty text shows no_track. While stopped, new text replaces a title other than
            // no_track with an empty string.
            if (nowPlayingText == null || nowPlayingText.length() == 0)
            {
                nowPlayingText = activity.getString(R.string.no_track);
            }
            else
            {
                // For example, with the player stopped and the title showing a track name, new
                // non-empty text clears the title instead of showing.
                if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                    && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                // end if
            }
            // end if - else

            activity.setTrackTitle(nowPlayingText);
        }
        else if (!"com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)
            && "com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action))
        {
            String errorMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
            // A null message leaves the current title as it is.
            if (errorMessage != null)
            {
                activity.setTrackTitle(errorMessage);
            }
            // end if
        }
    }

}
