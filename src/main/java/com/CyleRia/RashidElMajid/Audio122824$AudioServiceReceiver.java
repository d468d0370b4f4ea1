/*
 * Turns the audio service's broadcasts into updates of the owning activity's controls. State
 * changes set the play and pause buttons, seek bar, elapsed time and title; position broadcasts
 * move the seek bar; text broadcasts set the title; errors show their message in the title. Every
 * broadcast is dropped unless the activity's playlist is the one the service is playing, as
 * isPlayingPlaylist checks. The activity registers one instance in onStart and unregisters it in
 * onStop, which also clears the seek bar field that the Stopped branch looks up again.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio122824$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio122824 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String text = intent.getAction();

    // Broadcasts about another playlist are ignored, so a service playing some other list leaves
    // these controls untouched.
    if (activity.isPlayingPlaylist())
    {
      if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(text))
      {
	String stateText = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
	int playerType = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
	// valueOf throws when the STATE extra is missing or names no PlayerState constant.
	PlayerState audioState = PlayerState.valueOf(stateText);

	switch (audioState)
	{
	  case Preparing:
	  {
	    if (activity.audioService != null)
	    {
	      String trackTitle = activity.audioService.getNowPlayingText();
	      activity.setTrackTitle(trackTitle);
	    }
	    
	    // Preparing counts as playing for the buttons, so pause shows while the track loads; the
	    // elapsed time stops blinking and is left visible.
	    activity.updatePlayPauseButtons(true);

	    if ((activity.timeBlinker != null) && (activity.timeCurrentView != null))
	    {	
	      activity.timeBlinker.stop();
	      activity.timeCurrentView.setVisibility(View.VISIBLE);
	    }

	    if (activity.seekBar != null)
	    {
	      activity.seekBar.setProgress(0);
	    }

	    activity.setTimeCurrent("0:00");
	    break;
	  }

	  case Stopped:
	  {
	    // onStop nulls the seek bar field, so a Stopped broadcast that arrives before
	    // updateSeekBar runs looks the view up again.
	    if (activity.seekBar == null)
	    {
	      activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	    }
	     
	    if (activity.seekBar != null)
	    {
	      activity.seekBar.setProgress(0);
	    }

	    activity.setTimeCurrent("0:00");
	    activity.updatePlayPauseButtons(false);

	    if ((activity.timeBlinker != null) && (activity.timeCurrentView != null))
	    {
	      activity.timeBlinker.stop();
	      activity.timeCurrentView.setVisibility(View.VISIBLE);
	    }

	    // The title is cleared unless it already shows the no_track text.
	    if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
	    {
	      activity.setTrackTitle("");
	    }
	    
	    break;
	  }
	  
	  case Playing:
	  {
	    activity.updateSeekBar();
	    activity.updatePlayPauseButtons(true);
	    
	    if ((activity.timeBlinker != null) && (activity.timeCurrentView != null))
	    {
	      activity.timeBlinker.stop();
	      activity.timeCurrentView.setVisibility(View.VISIBLE);
	    }
	    
	    break;
	  }
	  
	  case Paused:
	  {
	    activity.updatePlayPauseButtons(false);
	    
	    // Only the paused state blinks the elapsed time; the other states stop the blinker and
	    // leave the time visible.
	    if (activity.timeBlinker != null)
	    {
	      activity.timeBlinker.start();
	    }
	    
	    break;
	  }
	}
	
	// The list is redrawn after every state change so its rows can reflect the new state.
	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

	if (adapter != null)
	{
	  adapter.notifyDataSetChanged();
	}
      }
      else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(text))
      {
	if (activity.seekBar != null)
	{
	  int position = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
	  // The seek bar's maximum is the duration set in updateSeekBar, so the position is in the
	  // same unit, and TimeFormatter turns it into the elapsed text.
	  activity.seekBar.setProgress(position);
	  String timeString = TimeFormatter.format(position);
	  activity.setTimeCurrent(timeString);
	}
      }
      else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(text))
      {
	String nowPlayingText = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");

	// Worked cases: null or empty text shows no_track; non-empty text while the service is Stopped
	// and the title is not already no_track becomes empty; otherwise the text is shown as sent.
	if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
	{
	  if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
	  {
	    nowPlayingText = "";
	  }
	}
	else
	{
	  nowPlayingText = activity.getString(R.string.no_track);
	}

	activity.setTrackTitle(nowPlayingText);
      }
      else if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(text))
      {
      }
      else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(text))
      {
	String errorMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");

	if (errorMessage != null)
	{
	  activity.setTrackTitle(errorMessage);
	}
      }
    }
  }

  /**
   * The activity is fixed at construction, and every branch above reads and writes its fields
   * directly.
   */
  public Audio122824$AudioServiceReceiver(Audio122824 activity)
  {
    super();
    this.activity = activity;
  }
}
