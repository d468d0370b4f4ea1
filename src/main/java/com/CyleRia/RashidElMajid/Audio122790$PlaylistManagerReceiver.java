/*
 * Installs the playlist that Audio122790_PlaylistManager leaves in its static cache after loading
 * or expanding, then refreshes the activity's list, indicators, seek bar and the audio service. A
 * failed load triggers an expansion, which reports back through PLAYLIST_EXPANDED or an ERROR
 * carrying ERROR_EXPANDING; both of those hide the refresh spinner that expandPlaylist showed.
 * LOADED and EXPANDED share their steps, except that only LOADED saves the playlist and restarts
 * the paused-time blinker, and only EXPANDED hides the spinner.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A receiver that notifies the activity when the playlist has been loaded or expanded.
public class Audio122790$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio122790 activity;

	public Audio122790$PlaylistManagerReceiver(Audio122790 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Decided before activity.playlist is replaced: the service adopts the new list only
			// when it holds no playlist or the same playlist as the old local one, so a service
			// playing some other list keeps it.
			boolean syncService = (activity.audioService != null);
			if(syncService) {
                Playlist audioPlaylist = activity.audioService.getPlaylist();
                syncService =
                	(audioPlaylist == null ||
                	audioPlaylist.isSamePlaylist(activity.playlist));
            }

            // Shuffle and repeat come from saved preferences and override whatever the cached list
            // carries, so a reload keeps the user's choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

	        // The playlist arrives through this static cache, not the intent; null leaves the
	        // current list in place.
	        Playlist playlist = Audio122790_PlaylistManager.getCachedPlaylist();
	        if(playlist != null) {

                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // Runs before the adapter update so the new list already carries the service's
                // current index and player state when its rows are drawn.
                activity.syncServicePlaylist(activity.playlist);
		        activity.updateListAdapter(activity.getListView());
		        activity.updateIndicators();
		        activity.savePlaylist();
                if(syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                activity.updateSeekBar();
                // A paused track keeps blinking its time after the list is swapped.
                if(activity.audioService != null &&
                        activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused)
                {
                    if(activity.timeBlinker != null) {
				        activity.timeBlinker.start();
                    }
                }
		    }

		} else if("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			activity.expandPlaylist();
			
		} else if("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
            boolean syncService = (activity.audioService != null);
            if(syncService) {
                Playlist audioPlaylist = activity.audioService.getPlaylist();
                syncService =
                    (audioPlaylist == null ||
                    audioPlaylist.isSamePlaylist(activity.playlist));
            } 

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            Playlist playlist = Audio122790_PlaylistManager.getCachedPlaylist();
            if(playlist != null) {

                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                if(syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Called even when the cache is empty, so the spinner does not outlive the expansion.
            activity.hideProgress();

		} else if("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do.
		} else if("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.ERROR".equals(action)) {
	        String status = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
	        if(status != null) {
	        	// STATUS must name a PlaylistStatus constant; any status other than
	        	// ERROR_EXPANDING leaves the spinner as it is.
	        	PlaylistStatus managerStatus =
	        		PlaylistStatus.valueOf(status);
	        	switch(managerStatus) {
	        	case ERROR_EXPANDING:
	        		activity.hideProgress();
	        		break;
	        	default:
	        		break;
	        	}
	        }
		}
	}
}
