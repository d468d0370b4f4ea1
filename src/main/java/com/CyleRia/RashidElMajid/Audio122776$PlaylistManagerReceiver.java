/*
 * Applies the results that Audio122776_PlaylistManager broadcasts back to the activity. A loaded
 * or expanded playlist replaces the activity's list, keeps the repeat and shuffle modes from
 * preferences, is passed to the service and is redrawn. A failed load starts an expansion, and an
 * expansion error hides the refresh spinner. Only the loaded case also saves the list again and
 * refreshes the seek bar.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122776$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio122776 activity;

   public Audio122776$PlaylistManagerReceiver(Audio122776 controller) {
      this.activity = controller;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean playingPlaylist = true;
      String action = intent.getAction();
      if("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // playingPlaylist becomes false when there is no service or the service holds a different
         // list. It stays true when the service has no list at all, so the new list is then handed
         // to the service as well.
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
            playingPlaylist = false;
         }

         // The modes are read from preferences before the list is replaced, so the stored choices
         // override whatever the new list carries.
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlayOrder playOrder = this.activity.getShuffleMode();
         Playlist newPlaylist = Audio122776_PlaylistManager.getPlaylist();
         // A null list from the manager leaves the activity's current list and view unchanged.
         if(newPlaylist != null) {
            this.activity.playlist = newPlaylist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlayOrder(playOrder);
            this.activity.updateServicePlaylist(this.activity.playlist);
            this.activity.populateList(this.activity.getListView());
            this.activity.updateIndicators();
            // The freshly loaded list is written back through savePlaylist.
            this.activity.savePlaylist();
            if(playingPlaylist) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }

            this.activity.updateSeekBar();
            if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
               this.activity.blinkCurrentTime();
            }
         }
      } else if("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // With no saved list to load, the list is rebuilt by expansion. Its result returns here
         // as PLAYLIST_EXPANDED.
         this.activity.expandPlaylist();
      } else if("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
            playingPlaylist = false;
         }

         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlayOrder playOrder = this.activity.getShuffleMode();
         Playlist newPlaylist = Audio122776_PlaylistManager.getPlaylist();
         if(newPlaylist != null) {
            this.activity.playlist = newPlaylist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlayOrder(playOrder);
            this.activity.updateServicePlaylist(this.activity.playlist);
            this.activity.populateList(this.activity.getListView());
            this.activity.updateIndicators();
            if(playingPlaylist) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }
         }

         // The spinner is hidden even when expansion produced no list.
         this.activity.hideRefreshProgress();
      } else if(!"com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusStr = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
         if(statusStr != null) {
            // valueOf throws if the STATUS extra is not a PlaylistStatus name.
            PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
            switch(status) {
            case ERROR_EXPANDING:
               this.activity.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }

   }
}
