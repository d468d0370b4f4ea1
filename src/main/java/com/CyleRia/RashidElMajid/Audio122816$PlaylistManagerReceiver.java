/*
 * Handles the playlist manager's broadcasts for Audio122816. LOADED and EXPANDED both take the
 * manager's static current playlist, apply the saved repeat and shuffle modes, sync it with the
 * service and redraw the list. Only LOADED saves the list again and restarts the blink for a
 * paused service. NOT_LOADED asks for an expansion, whose EXPANDED reply or ERROR_EXPANDING status
 * later hides the spinner. SAVED needs no action.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the manager has loaded or expanded. The user's saved repeat and shuffle
 * modes override the ones stored in the playlist.
 */
public class Audio122816$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio122816 activity;
	
	public Audio122816$PlaylistManagerReceiver(Audio122816 activity) {
		super();

		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

		if ("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	// Stays false without a connected service, so the hand-over below is skipped until a
	    	// service exists.
	    	boolean isPlayingPlaylist = false;
	       	if (activity.audioService != null) {
	       		// Decided before the playlist is replaced. The service counts as playing this list
	       		// when it has none or its list matches the old displayed one.
	       		isPlayingPlaylist = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
	    	}
	       	
	       	// Load the saved playlist
   			RepeatMode repeatMode = activity.getRepeatMode();
   			// Both modes are read from shared preferences before the playlist field changes.
   			// getRepeatMode and getShuffleMode fall back on the playlist only when no preferences
   			// object is returned.
   			PlayOrder shuffleMode = activity.getShuffleMode();
   			
	       	// The manager publishes its result through a static slot. A null result leaves the old
	       	// playlist, list, service and indicators untouched.
	       	Playlist builtPlaylist = Audio122816_PlaylistManager.getCurrentPlaylist();
	       	if (builtPlaylist != null) {
				activity.playlist = builtPlaylist;
			    activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				// syncServicePlaylist carries the service's current track and player state into
				// the new list, and hands it to the service when the service's list is the old
				// displayed one or matches the new one.
				activity.syncServicePlaylist(activity.playlist);

			   	activity.updateListView(activity.getListView());
		   		
				activity.updateModeIndicators();
		   		
		   		// Saves the playlist again with the modes just applied.
		   		activity.savePlaylist();
			    
			    // When the flag is false, this step is skipped and the service's list changes only
			    // if syncServicePlaylist changed it.
			    if (isPlayingPlaylist) {
			    	// Hand the loaded playlist to the audio service
			    	activity.audioService.setPlaylist(activity.playlist);
			    	activity.audioService.notifyPlaylistChanged();
			    }

				// Refreshed after the swap, so the bar's enabled state and the isPlayingPlaylist
				// check below compare against the new list.
				activity.updateSeekBar();
			    
			   	// Starts the time blink when the loaded list is the one the service holds paused.
			   	if (activity.audioService != null && activity.isPlayingPlaylist()
			   			&& activity.audioService.getState() == PlayerState.Paused) {
			   		activity.blinkCurrentTime();
			   	}
	       	}
		} else if ("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist, so build a new one
            activity.expandPlaylist();
		} else if ("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    	boolean isPlayingPlaylist = false;
	       	if (activity.audioService != null) {
	       		// Decided before the field changes, as in the PLAYLIST_LOADED branch.
	       		isPlayingPlaylist = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
	    	}
	       	
	       	// Load the expanded playlist
   			RepeatMode repeatMode = activity.getRepeatMode();
   			PlayOrder shuffleMode = activity.getShuffleMode();
   			
	       	// As in the LOADED branch, the modes and the sync are applied before the hand-over,
	       	// but nothing is saved here, because the expand request already asks the manager to
	       	// save after expanding. The spinner is hidden after this block even when no playlist
	       	// came back.
	       	Playlist builtPlaylist = Audio122816_PlaylistManager.getCurrentPlaylist();
	       	if (builtPlaylist != null) {
				activity.playlist = builtPlaylist;
			    activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				// Uses the same order as the LOADED branch: the service's current track carries
				// over before the list is redrawn.
				activity.syncServicePlaylist(activity.playlist);

			   	activity.updateListView(activity.getListView());
		   		
				activity.updateModeIndicators();
			    
			    // Decided from the flag computed before the swap, so a service playing some other
			    // list keeps it.
			    if (isPlayingPlaylist) {
			    	// Hand the expanded playlist to the audio service
			    	activity.audioService.setPlaylist(activity.playlist);
			    	activity.audioService.notifyPlaylistChanged();
			    }
	       	}
		   	
		   	// Remove the spinning progress icon from the menu
		   	activity.hideRefreshProgress();
		} else if (!"com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// A missing status extra ends handling with the spinner still showing.
        	String statusName = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
        	
        	if (statusName != null) {
        		// Only ERROR_EXPANDING clears the spinner. valueOf throws on an unknown status
        		// name.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        		
        		switch (status) {
        		case ERROR_EXPANDING:
        			// Remove the spinning progress icon from the menu
    	   			activity.hideRefreshProgress();
    	   			
        			break;
				default:
					break;
        		}
        	}
		}
	}
}
