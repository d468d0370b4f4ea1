/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist, takes the stored repeat and shuffle modes, is reconciled with the
 * service by syncPlaylist, and is shown through restoreListState with fresh mode icons. The loaded
 * case also saves the playlist and refreshes the seek bar, while the expanded case hides the
 * refresh spinner. A missing saved playlist starts an expansion, and an expansion error hides the
 * spinner.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class to receive broadcasts from the playlist manager.
 */
public class Audio122829$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Set once. Every branch reads and writes the activity's fields directly.
     */
    final Audio122829 activity;

	/**
	 * Registered in the activity's onStart and unregistered in its onStop.
	 */
	public Audio122829$PlaylistManagerReceiver(Audio122829 activity) {
        super();
        this.activity = activity;
    }
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.Audio122829.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// isCurrent is computed before the activity's playlist is replaced, so it compares
        	// against the old one. It is also true when the service has no playlist.
        	boolean isCurrent = false;
        	// Without a service, isCurrent stays false and no service call is made here.
        	if (this.activity.audioService != null) {
        		Playlist currentPlaylist = this.activity.audioService.getPlaylist();
        		// Example: a service on this playlist or on none gives true, and a service on
        		// another activity's playlist gives false.
        		if (currentPlaylist == null || currentPlaylist.isSamePlaylist(this.activity.playlist)) {
        			isCurrent = true;
        		}
        	}
            // The modes are read from preferences before the swap, so the loaded playlist takes
            // the user's current choices.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            // The result is the manager's static current playlist. When it is null, the activity
            // keeps its playlist and modes unchanged.
            Playlist playlist2 = Audio122829_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null) {
            	this.activity.playlist = playlist2;
            	this.activity.playlist.setRepeatMode(repeatMode);
            	this.activity.playlist.setPlayOrder(shuffleMode);
            	// syncPlaylist receives the playlist that was just assigned, so its comparison
            	// with the activity's playlist compares the service against the new object.
            	this.syncPlaylist(this.activity.playlist);
                // Installs or updates the adapter, and may take the one-time auto-play decision.
                this.activity.restoreListState(this.activity.getListView());
                this.activity.updateShuffleIcon(this.activity.getShuffleMode());
                this.activity.updateRepeatIcon(this.activity.getRepeatMode());
                // A loaded playlist is saved again here. An expanded one is not, because the
                // manager saves it after expanding.
                this.activity.savePlaylist();
                if (isCurrent) {
	                // isCurrent can only be true when audioService is non-null.
	                this.activity.audioService.setPlaylist(this.activity.playlist);
	                this.activity.audioService.notifyPlaylistChanged();
                }
                // Refreshes the bar against the new playlist object.
                this.activity.updateSeekBar();
                if (this.activity.audioService != null && this.activity.isPlaylistPlaying()) {
                    // A paused service gets the blinking indicator back, as a Paused state
                    // broadcast would.
                    if (this.activity.audioService.getState() == PlayerState.Paused) {
                        if (this.activity.progressIndicator != null) {
                            this.activity.progressIndicator.start();
                        }
                    }
                }
            }
        }
        else if ("com.CyleRia.RashidElMajid.Audio122829.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no usable saved file exists, the playlist is expanded from resources.
            this.activity.expandPlaylist();
        }
        else if ("com.CyleRia.RashidElMajid.Audio122829.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, but without savePlaylist, updateSeekBar or the
            // paused-indicator check.
            boolean isCurrent = false;
        	if (this.activity.audioService != null) {
        		Playlist currentPlaylist = this.activity.audioService.getPlaylist();
        		if (currentPlaylist == null || currentPlaylist.isSamePlaylist(this.activity.playlist)) {
        			isCurrent = true;
        		}
        	}
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            Playlist playlist2 = Audio122829_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null) {
            	this.activity.playlist = playlist2;
            	this.activity.playlist.setRepeatMode(repeatMode);
            	this.activity.playlist.setPlayOrder(shuffleMode);
            	this.syncPlaylist(this.activity.playlist);
                this.activity.restoreListState(this.activity.getListView());
                this.activity.updateShuffleIcon(this.activity.getShuffleMode());
                this.activity.updateRepeatIcon(this.activity.getRepeatMode());
                if (isCurrent) {
	                this.activity.audioService.setPlaylist(this.activity.playlist);
	                this.activity.audioService.notifyPlaylistChanged();
                }
            }
            // The progress is hidden even when the manager returned no playlist.
            this.activity.hideRefreshProgress();
        }
        else if ("com.CyleRia.RashidElMajid.Audio122829.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // There is no need to do anything here.
        }
        else if ("com.CyleRia.RashidElMajid.Audio122829.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status is sent as a PlaylistStatus constant name. A missing extra is ignored.
            String description = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
            if (description != null) {
                // Only ERROR_EXPANDING hides the progress. An unknown status name makes valueOf
                // throw.
                PlaylistStatus status = PlaylistStatus.valueOf(description);
                // Other statuses leave the activity unchanged.
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }

    /**
     * Carries the service's current track and state over to the updated playlist
     * and hands it to the service.
     * @param updatePlaylist The newly loaded playlist.
     */
    private void syncPlaylist(Playlist updatePlaylist) {
    	// Without a service or a playlist nothing happens. With a service that holds no playlist,
    	// the new playlist is handed over unchanged.
    	if (this.activity.audioService != null && updatePlaylist != null) {
    		Playlist servicePlaylist = this.activity.audioService.getPlaylist();
    		if (servicePlaylist != null) {
                // prepareComparison is called before the equals test below.
                Playlist.prepareComparison();
                // Because the caller assigned the new playlist to the activity first, this
                // compares the service's playlist with updatePlaylist itself. When they are equal,
                // only the player state is copied.
                boolean servicePlayingOwnPlaylist = servicePlaylist.equals(this.activity.playlist);
                if (!servicePlayingOwnPlaylist) {
                    if (!servicePlaylist.isSamePlaylist(updatePlaylist)) {
                        // A service on a different playlist is left alone: nothing is copied or
                        // handed over.
                        return;
                    }
                    int servicePosition = servicePlaylist.getCurrentIndex();
                    // Relocates the track when the service has none or its recorded index no
                    // longer points at the playing item.
                    if (servicePosition == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(servicePosition), this.activity.audioService.getCurrentItem())) {
                        AudioItem servicePlayItem = this.activity.audioService.getCurrentItem();
                        if (servicePlayItem != null) {
                            // The item is looked up first with indexOf, then by URI. Example: the
                            // service's current item was at index 2 but sits at 5 in the new list,
                            // so indexOf returns 5 and 5 becomes the current index.
                            servicePosition = updatePlaylist.indexOf(servicePlayItem);
                            if (servicePosition == -1) {
                                servicePosition = updatePlaylist.indexOfUri(servicePlayItem.getUri());
                            }
                        }
                        else {
                            servicePosition = -1;
                        }
                    }
                    // Only an index that the new playlist accepts is applied. Otherwise its
                    // current index stays as it was.
                    if (updatePlaylist.isValidIndex(servicePosition)) {
                        updatePlaylist.setCurrentIndex(servicePosition);
                    }
                }
                // The player state is copied whether or not the track was relocated.
                updatePlaylist.setPlayerState(this.activity.audioService.getState());
    		}
    		// The service gets the new playlist and is told it changed. For a current playlist,
    		// the caller then does this a second time.
    		this.activity.audioService.setPlaylist(updatePlaylist);
    		this.activity.audioService.notifyPlaylistChanged();
    	}
    }
}
