/*
 * Keeps the activity's player controls in step with the audio service's broadcasts. State changes
 * drive the play/pause buttons, seek bar, elapsed time and title. Position updates move the seek
 * bar, now-playing text sets the title, and error broadcasts show their message. Every broadcast
 * is ignored unless the service's playlist is the one the activity shows, so news about another
 * list never touches this screen.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio122776$AudioServiceReceiver extends BroadcastReceiver {
   final Audio122776 activity;

   public Audio122776$AudioServiceReceiver(Audio122776 controller) {
      this.activity = controller;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(this.activity.isPlayingPlaylist()) {
         if("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
            intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            // The STATE extra must hold a PlayerState name, because valueOf throws for a missing
            // or unknown one.
            switch(PlayerState.valueOf(stateStr)) {
            // While a track prepares, the title comes from the service, the pause button shows,
            // and the seek bar and time restart from zero.
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }
               this.activity.updatePlayPauseButtons(true);
               this.activity.showCurrentTime();
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }
               this.activity.setTimeCurrent("0:00");
               break;
            case Stopped:
               this.activity.resetSeekBar();
               this.activity.updatePlayPauseButtons(false);
               this.activity.showCurrentTime();
               // The title is blanked on stop unless it already reads the no_track text, which is
               // left in place.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               this.activity.updateSeekBar();
               this.activity.updatePlayPauseButtons(true);
               this.activity.showCurrentTime();
               break;
            case Paused:
               this.activity.updatePlayPauseButtons(false);
               // While paused, the elapsed time blinks until a later Preparing, Stopped or Playing
               // broadcast calls showCurrentTime.
               this.activity.blinkCurrentTime();
               break;
            default:
               break;
            }

            // The rows are redrawn after every state change so they can reflect the new player
            // state.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               int position = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeCurrent(TimeFormatter.format(position));
            }
         } else if("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
            // An empty or missing text becomes the no_track string. If the service is stopped and
            // the title shows something else, the title is blanked instead, so a stopped player
            // leaves no stale track name.
            if(nowPlaying == null || nowPlaying.length() == 0) {
               nowPlaying = this.activity.getString(R.string.no_track);
            } else if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
               nowPlaying = "";
            }

            this.activity.setTrackTitle(nowPlaying);
         } else if(!"com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)
               && "com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
            if(message != null) {
               this.activity.setTrackTitle(message);
            }
         }
      }

   }
}
