/*
 * Reacts to the playlist manager's broadcasts for Audio122812. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED take the manager's current playlist, copy the activity's repeat and shuffle
 * modes onto it, and hand it to the audio service with the track index carried over when possible.
 * They then rebuild the list adapter and the shuffle and repeat icons. PLAYLIST_NOT_LOADED asks
 * the activity to expand instead, and ERROR hides the refresh spinner only for ERROR_EXPANDING.
 * Only the loaded path saves the playlist, refreshes controls and restarts blinking, and only the
 * expanded path hides the spinner.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs the playlist the manager loaded or expanded, and passes it to the service.
 */
public class Audio122812$PlaylistManagerReceiver extends BroadcastReceiver
{
   /**
    * Set by the constructor. Each branch reads and replaces the activity's playlist and talks to
    * its audioService through it, so a null activity fails on the first broadcast.
    */
   final Audio122812 activity;

   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before activity.playlist is replaced, so it compares the service's playlist
         // with the old one. It is true when the service holds no playlist.
         boolean playNewPlaylist = activity.audioService != null && 
         (activity.audioService.getPlaylist() != null? 
         activity.audioService.getPlaylist().isSamePlaylist(activity.playlist): 
         true);
         
         // Both modes are read before activity.playlist is replaced, so the settings in effect
         // before the reload are applied to the new list.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder playOrder = activity.getShuffleMode();
         
         Playlist playlist = Audio122812_PlaylistManager.getCurrentPlaylist();
         // If the manager has no current playlist, this branch changes nothing: nothing is
         // installed, saved or refreshed.
         if(playlist != null) {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);
            // Leaving this block skips handing the new playlist to the service.
            setPlaylistInline: {
               Audio122812 activity = this.activity;
               Playlist newPlaylist = activity.playlist;
               // Without a connected service, the new list is installed only in the activity and
               // the service is not told here.
               if(activity.audioService != null && newPlaylist != null) {
                  
                  Playlist bkgdPlaylist = activity.audioService.getPlaylist();
                  if(bkgdPlaylist != null) {
                     Playlist.prepareComparison();
                     // When the service holds another list object of the same playlist, the track index
                     // is carried over. It is taken from the old current index, otherwise by finding the
                     // service's current item, and failing that by the item's uri.
                     if(!bkgdPlaylist.equals(activity.playlist)) {
                        // When the service holds an unrelated playlist, leaving the block skips
                        // setPlayerState and setPlaylist, so the service keeps its own list and
                        // state.
                        if(!bkgdPlaylist.isSamePlaylist(newPlaylist)) {
                           break setPlaylistInline;
                        }
                        
                        // For example, an old index of 4 whose item is the service's current item
                        // carries over as 4. An old index of -1, with the current item at position
                        // 2 of the new list, gives 2.
                        int trackIndex = bkgdPlaylist.getCurrentIndex();
                        if(trackIndex == -1 || !AudioItem.isSameItem(bkgdPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
                           AudioItem currentItem = activity.audioService.getCurrentItem();
                           if(currentItem != null) {
                              trackIndex = newPlaylist.indexOf(currentItem);
                              if(trackIndex == -1) {
                                 trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                              }
                           } else {
                              trackIndex = -1;
                           }
                        }
                        
                        // Only a valid index is selected.
                        if(newPlaylist.isValidIndex(trackIndex)) {
                           newPlaylist.setCurrentIndex(trackIndex);
                        }
                     }
                     
                     // The service's state is copied onto the new list whenever the service has a
                     // list, whether or not an index was carried over. When the two lists are
                     // equal, the index step is skipped.
                     newPlaylist.setPlayerState(activity.audioService.getState());
                  }
                  
                  // Reached when the service had no list, an equal list, or a list of the same
                  // playlist, so in all those cases the service ends up holding the new list.
                  activity.audioService.setPlaylist(newPlaylist);
                  activity.audioService.notifyPlaylistChanged();
               }
            }
            
            // The adapter and icons are rebuilt from the installed list and current modes even
            // when the service transfer was skipped.
            activity.applyListAdapter(activity.getListView());
            activity.updateShuffleIcon(activity.getShuffleMode());
            activity.updateRepeatIcon(activity.getRepeatMode());
         
            // Loaded playlists are saved right away. Expanded ones are saved by the manager
            // through SAVE_AFTER_EXPANDING.
            activity.savePlaylist();
            // Because playNewPlaylist reflects the old list, this hands activity.playlist to the
            // service again whenever the service's list matched the old one or was null,
            // independent of the block above.
            if(playNewPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
            
            activity.refreshPlayerControls();
         
            Audio122812 remotePlayActivity = activity;
            // Blinking restarts only when this activity's playlist is the one playing and the
            // service reports Paused.
            if(activity.audioService != null && activity.isPlayingPlaylist()) {             
               if(activity.audioService.getState() == PlayerState.Paused) {
                  if(activity.timeBlinker != null) {
                     activity.timeBlinker.start();
                  }
               }
            }
            
            Audio122812 audioPlayerActivity = activity;
         }
         
      } else if("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // When nothing could be loaded, the playlist is expanded from the resource arrays.
         activity.expandPlaylist();
         
      } else if("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // The steps from here to the adapter rebuild repeat the loaded branch, so a change to one
         // branch's transfer logic does not reach the other.
         boolean playNewPlaylist = activity.audioService != null &&
                                   (activity.audioService.getPlaylist() != null? 
                                         activity.audioService.getPlaylist().isSamePlaylist(activity.playlist): 
                                         true);
         
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder playOrder = activity.getShuffleMode();
         
         Playlist playlist = Audio122812_PlaylistManager.getCurrentPlaylist();
         if(playlist != null) {
            // The expanded list replaces the activity's playlist object outright, with the modes
            // read above copied onto it.
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);
            setPlaylistInline: {
               Audio122812 activity = this.activity;
               Playlist newPlaylist = activity.playlist;
               if(activity.audioService != null && newPlaylist != null) {
                  
                  Playlist bkgdPlaylist = activity.audioService.getPlaylist();
                  if(bkgdPlaylist != null) {
                     Playlist.prepareComparison();
                     if(!bkgdPlaylist.equals(activity.playlist)) {
                        if(!bkgdPlaylist.isSamePlaylist(newPlaylist)) {
                           break setPlaylistInline;
                        }
                        
                        int trackIndex = bkgdPlaylist.getCurrentIndex();
                        if(trackIndex == -1 || !AudioItem.isSameItem(bkgdPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
                           AudioItem currentItem = activity.audioService.getCurrentItem();
                           if(currentItem != null) {
                              trackIndex = newPlaylist.indexOf(currentItem);
                              if(trackIndex == -1) {
                                 trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                              }
                           } else {
                              trackIndex = -1;
                           }
                        }
                        
                        if(newPlaylist.isValidIndex(trackIndex)) {
                           newPlaylist.setCurrentIndex(trackIndex);
                        }
                     }
                     
                     newPlaylist.setPlayerState(activity.audioService.getState());
                  }
                  
                  activity.audioService.setPlaylist(newPlaylist);
                  activity.audioService.notifyPlaylistChanged();
               }
            }
            
            activity.applyListAdapter(activity.getListView());
            activity.updateShuffleIcon(activity.getShuffleMode());
            activity.updateRepeatIcon(activity.getRepeatMode());
         
            // Unlike the loaded branch, no save, controls refresh or blinker restart follows.
            if(playNewPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
            
            Audio122812 remotePlayActivity = activity;
         }
         
         // The spinner is hidden even when the manager returned no playlist.
         activity.hideRefreshSpinner();
         
      } else if("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.ERROR".equals(action)) {
         // A missing STATUS extra ends handling with no change.
         String statusString = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
         if(statusString != null) {
            PlaylistStatus status;
            try {
               // valueOf is case-sensitive, and an unknown name throws and becomes null.
               status = PlaylistStatus.valueOf(statusString);
            } catch(IllegalArgumentException iae) {
               status = null;
            }
            if(status != null) {
               switch(status) {
                  // Only ERROR_EXPANDING changes the UI. Other statuses and unparsable names leave
                  // it as is.
                  case ERROR_EXPANDING:
                     activity.hideRefreshSpinner();
                     break;
               }
            }
         }
      }
   }

   public Audio122812$PlaylistManagerReceiver(Audio122812 audioActivity)
   {
      activity = audioActivity;
   }
}
