/*
 * Turns the playback service's broadcasts into updates of the activity's controls. A state change
 * swaps the play and pause buttons, starts or stops the blinking time and resets the seek bar. A
 * position broadcast moves the seek bar and the time text, and text or error broadcasts set the
 * status line. Every broadcast is dropped unless the service is playing this activity's own
 * playlist, so events for another playlist never touch this screen.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio122823$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Activity whose package-visible fields and static helpers this receiver updates; it is fixed at
   * construction, once per registration in onStart.
   */
  final Audio122823 activity;

  public Audio122823$AudioServiceReceiver(Audio122823 a)
  {
    activity = a;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // isPlayingPlaylist is false while the service is unbound, so audioService is non-null
    // everywhere inside this block.
    if (activity.isPlayingPlaylist())
    {
      if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action))
      {
        String stateString = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
        int playerType = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);

        // The STATE extra must be the exact name of a PlayerState constant; a missing or unknown
        // name makes valueOf throw.
        PlayerState playerState = PlayerState.valueOf(stateString);

        switch (playerState)
        {
        // Preparing shows the pause button and zeroes the seek bar and time before the new track's
        // position is known.
        case Preparing:

          if (activity.audioService != null)
          {
            activity.setStatusText(activity.audioService.getNowPlayingText());
          }

          Audio122823.showPlayPause(activity, true);

          Audio122823.stopTimeBlink(activity);

          if (activity.seekBar != null)
          {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
          break;

        case Stopped:
          Audio122823.resetSeekBar(activity);
          Audio122823.showPlayPause(activity, false);
          Audio122823.stopTimeBlink(activity);
          // On stop the status is blanked, except that an existing no-track message is kept.
          if (activity.statusText != null)
          {
            if (!activity.statusText.equals(activity.getString(R.string.no_track)))
            {
              activity.setStatusText("");
            }
          }
          break;

        case Playing:
          Audio122823.shouldLogPlayback();
          // updateSeekBar re-reads duration and position from the service and schedules the
          // periodic updater while playing.
          activity.updateSeekBar();

          Audio122823.showPlayPause(activity, true);

          Audio122823.stopTimeBlink(activity);
          break;

        case Paused:
          Audio122823.showPlayPause(activity, false);

          // Only Paused starts the blink; Preparing, Stopped and Playing stop it and leave the
          // time visible.
          Audio122823.startTimeBlink(activity);
          break;

        default:
          break;
        }

        // Rows show the player state, so the whole list is redrawn after every state change.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          // A missing extra reads as 0, which moves the bar to the start and shows the zero time.
          int seekPosition = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);

          activity.seekBar.setProgress(seekPosition);

          String positionString = Audio122823.formatTime(seekPosition);
          activity.setCurrentTime(positionString);
        } else
        {
          Audio122823.shouldLogPosition();
        }
      } else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        Audio122823.shouldLogStatusText();
        String text = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
        // A null or empty text falls back to the no-track string.
        if (text == null || text.length() == 0)
        {
          text = activity.getString(R.string.no_track);
        } else
        {
          if (activity.audioService != null)
          {
            // After the service stops, non-empty text becomes empty unless the status already
            // shows no track; this matches the Stopped branch above.
            if (activity.audioService.getState() == PlayerState.Stopped)
            {
              // If we got "no track" set after transitioning to stopped,
              // don't update
              if (activity.statusText != null)
              {
                if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                  text = "";
                }
              }
            }
          }
        }
        activity.setStatusText(text);
      } else if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action))
      {
      } else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action))
      {
        String errorMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
        // A broadcast without a message leaves the current status untouched.
        if (errorMessage != null)
        {
          activity.setStatusText(errorMessage);
        }
      }
    }
  }
}
