/*
 * Mirrors the audio service's broadcasts onto the owning Audio122813 activity's player controls.
 * onReceive acts only while isPlayingPlaylist() holds, that is, while the service plays the
 * playlist this activity shows. STATE_CHANGED is parsed into a PlayerState that drives the play
 * and pause buttons, seek bar, time text and blinking time indicator. POSITION_CHANGED moves the
 * seek bar and time text, NOW_PLAYING_TEXT_CHANGED rewrites the title line, and ERROR puts its
 * message there. TRACK_CHANGED is in the activity's filter but matches none of the branches. The
 * receiver is registered in the activity's onStart and unregistered in its onStop.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio122813$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * The activity whose package-visible fields (seekBar, timeBlinker, currentTimeView, statusText,
    * audioService) are read and written directly. It is set once by the constructor.
    */
   final Audio122813 activity;
   
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      // Broadcasts that arrive while the service holds another playlist, or no service is bound,
      // are dropped, so the controls of a list that is not playing are never touched.
      boolean activityPlaylist = activity.isPlayingPlaylist();
      if(activityPlaylist) {
         if("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
            int playerId = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            // A missing or unknown state name becomes null and ends the handling before the list
            // rows are redrawn.
            PlayerState state = parsePlayerState(status);
            if(state == null) {
               return;
            }
            switch(state) {
               // Preparing takes the title from the service, shows the pause button
               // (updatePlayPauseVisibility(true) shows it only for this playlist), and resets the
               // seek bar and time text to 0:00.
               case Preparing:
                  String title;
                  if(activity.audioService != null) {
                     title = activity.audioService.getNowPlayingText();
                     activity.setNowPlayingText(title);
                  }
                  
                  activity.updatePlayPauseVisibility(true);
         
                  if(activity.timeBlinker != null) {
                     // timeBlinker.stop() runs only when the time view exists.
                     if(activity.currentTimeView != null) {
                        activity.timeBlinker.stop();
                        // Stopping the blinker does not set the view's visibility here, so VISIBLE
                        // is set explicitly after it.
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                     }
                  }
                  
                  if(activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");                  
                  break;
               case Stopped:
                  
                  // seekBar is nulled in the activity's onStop, so it is looked up again before it
                  // is reset.
                  if(activity.seekBar == null) {
                     activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                  }
                  
                  if(activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  activity.updatePlayPauseVisibility(false);
                  if(activity.timeBlinker != null) {
                     if(activity.currentTimeView != null) {
                        activity.timeBlinker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                     }
                  }
                  
                  // The title is cleared only when it is not already the no_track text. For
                  // example, a status of "Listening to X" becomes "", while the no_track message
                  // is left showing.
                  if(activity.statusText != null && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                     activity.setNowPlayingText("");
                  }
                  break;
               case Playing: 
                  // refreshPlayerControls sets the seek bar maximum and position from the service
                  // and schedules the periodic position update.
                  activity.refreshPlayerControls();
                  activity.updatePlayPauseVisibility(true);
                  if(activity.timeBlinker != null) {
                     if(activity.currentTimeView != null) {
                        activity.timeBlinker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                     }
                  }
                  
                  break;
               case Paused:
                  // Paused keeps the current position and time text and only starts the blinker,
                  // which every other state stops.
                  activity.updatePlayPauseVisibility(false);
                  if(activity.timeBlinker != null) {
                     activity.timeBlinker.start();
                  }
                  break;
            }
            
            // The rows are redrawn after each parsed state, so per-row indicators follow the
            // player.
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();         
            }
          
         } else if("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
            // Position updates are dropped while seekBar is null, for example between onStop and
            // the next refreshPlayerControls.
            if(activity.seekBar != null) {
               int position = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);         
               activity.seekBar.setProgress(position);
               activity.setCurrentTime(TimeFormatter.format(position));
            } else {
               Audio122813 audioPlayerActivity = activity;
            }

         } else if("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio122813 audioPlayerActivity = activity;
            String nowPlavingText = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
            // Missing or empty text becomes the no_track string. Non-empty text is blanked when
            // the service is Stopped and the title line is not already no_track, so a stopped
            // player shows no stale title.
            if(nowPlavingText == null || nowPlavingText.length() == 0) {
               nowPlavingText = activity.getString(R.string.no_track);
            } else if(activity.audioService != null) {
               PlayerState state = activity.audioService.getState();
               if(state == PlayerState.Stopped) {
                  String statusText = activity.statusText;
                  if(statusText != null && (!statusText.equals(activity.getString(R.string.no_track)))) {
                     nowPlavingText = "";
                  }
               }                  
            }
            
            activity.setNowPlayingText(nowPlavingText);
            
         } else if("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the title line as it was.
            if(errorMessage != null) {
               activity.setNowPlayingText(errorMessage);
            }
         }
      }
   }
   
   public Audio122813$AudioServiceReceiver(Audio122813 audioActivity)
   {
      activity = audioActivity;
   }
   
   /**
    * Maps a broadcast state name to a PlayerState. valueOf is case-sensitive and throws
    * IllegalArgumentException for names that are not constants; both that case and null give null.
    * For example, "Playing" gives Playing and "playing" gives null.
    */
   private static PlayerState parsePlayerState(String name)
   {
      if(name == null) {
         return null;
      }
      
      try {
         return PlayerState.valueOf(name);
      } catch(IllegalArgumentException iae) {
         return null;
      }
   }
}
