/*
 * Applies the playlist manager's broadcast results to the list activity. For a loaded or expanded
 * list, the receiver takes the manager's static current playlist, applies the repeat and shuffle
 * modes stored in preferences, syncs it to the service and redraws the list. A failed load
 * triggers an expansion instead. Expansion results and expansion errors hide the refresh spinner.
 * After syncing, the list is handed to the service explicitly only when the service is connected
 * and holds no playlist or the same playlist.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122782$PlaylistManagerReceiver
	extends BroadcastReceiver {
	
	final Audio122782 activity;
	
	public Audio122782$PlaylistManagerReceiver(Audio122782 listener) {
		activity = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CyleRia.RashidElMajid.Audio122782.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// setPlaylist is decided before activity.playlist is replaced, so the same-playlist
			// test compares against the list shown until now.
			boolean setPlaylist = true;
			
			if (activity.audioService == null) {
				setPlaylist = false;
			} else if (activity.audioService.getPlaylist() != null) {
				setPlaylist = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			}
			
			// Modes come from shared preferences through the activity getters, so the reloaded
			// list carries the user's last choice.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			Playlist myList = Audio122782_PlaylistManager.getCurrentPlaylist();
			
			// A null current playlist leaves the activity's list, indicators and service
			// untouched.
			if (myList != null) {
				activity.playlist = myList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncPlaylist(activity.playlist);
  					activity.refreshList(activity.getListView());
			
  					activity.updateShuffleIndicator(
  						activity.getShuffleMode());
  					activity.updateRepeatIndicator(
  						activity.getRepeatMode());
			
				// Loading is followed by a save request through the manager service, with the
				// just-applied modes.
				activity.savePlaylist();

				if (setPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				
				activity.updateSeekBar();
				
				// A track that is paused in this playlist gets its blinking time back after the
				// reload, as the Paused case of the audio receiver would do.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.timeBlinker != null) {
							activity.timeBlinker.start();
						}
					}
				}
			}		
		} else if ("com.CyleRia.RashidElMajid.Audio122782.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved list could be loaded, the list is rebuilt from the resource arrays.
			// The result arrives later as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.CyleRia.RashidElMajid.Audio122782.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean setPlaylist = true;
			
			if (activity.audioService == null) {
				setPlaylist = false;
			} else if (activity.audioService.getPlaylist() != null) {
				setPlaylist = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			}
			
   			RepeatMode repeatMode = activity.getRepeatMode();
   			PlayOrder shuffleMode = activity.getShuffleMode();
			
   			Playlist myList = Audio122782_PlaylistManager.getCurrentPlaylist();
			
   			if (myList != null) {
   				activity.playlist = myList;
   				activity.playlist.setRepeatMode(repeatMode);
   				activity.playlist.setPlayOrder(shuffleMode);
				
   				activity.syncPlaylist(activity.playlist);
  	  				activity.refreshList(
  	  					activity.getListView());
			
  	  				activity.updateShuffleIndicator(
  	  					activity.getShuffleMode());
  	  				activity.updateRepeatIndicator(
  	  					activity.getRepeatMode());
			
   				if (setPlaylist) {
   					activity.audioService.setPlaylist(activity.playlist);
   					activity.audioService.notifyPlaylistChanged();
   				}
   			}
   			
   			// The spinner that expandPlaylist showed is hidden even when no playlist came back.
   			activity.hideProgressSpinner();
		} else if ("com.CyleRia.RashidElMajid.Audio122782.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.CyleRia.RashidElMajid.Audio122782.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText =
					intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
			
			if (statusText != null) {
    			// valueOf throws for a STATUS name that is not a PlaylistStatus constant. Only
    			// ERROR_EXPANDING changes the screen.
    			PlaylistStatus status = PlaylistStatus.valueOf(statusText);
    			
    			switch (status) {
    			case ERROR_EXPANDING:
    			 	activity.hideProgressSpinner();
    			 	break;
    			
    			default:
    				break;
    			}
			}
		}
	}
}
