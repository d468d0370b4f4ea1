/*
 * Handles the playlist manager's results for Audio122833. A loaded or expanded playlist replaces
 * the activity's playlist, takes the stored repeat and play-order modes, is synced to the audio
 * service and is rebound to the list. A failed load starts an expansion from the resource arrays,
 * whose result arrives later as PLAYLIST_EXPANDED. The expand result and ERROR_EXPANDING hide the
 * action bar spinner that expandPlaylist showed.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for messages from the PlaylistManager
 */
public class Audio122833$PlaylistManagerReceiver extends BroadcastReceiver {
	 
	/**
	 * Set once in the constructor; every branch works on this activity's fields.
	 */
	final Audio122833 activity;
	
	public Audio122833$PlaylistManagerReceiver(Audio122833 activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// sameTrack is computed before activity.playlist is replaced, so it compares the service
		// against the old playlist. It is true only with a service that has no playlist or a
		// matching one.
		if ("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True if the service should be handed the new playlist
			boolean sameTrack = !(activity.audioService == null || 
					(activity.audioService.getPlaylist() != null && 
					!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// make sure the new playlist is set up how we want
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			// The playlist comes from the manager's static getCurrentPlaylist, not from the
			// intent; a null result leaves the activity's playlist and list untouched.
			Playlist playlist1 = Audio122833_PlaylistManager.getCurrentPlaylist();
			if (playlist1 != null) {
				activity.playlist = playlist1;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);
				// syncServicePlaylist runs before the adapter is rebound, so the rows are drawn
				// with the service's current index and player state already copied in.
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// The loaded playlist is saved back after its modes are applied.
				activity.savePlaylist();
				// sameTrack was computed against the old playlist, so this second hand-off can
				// follow one that syncServicePlaylist has already made.
				if (sameTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateSeekBar();
				// A paused service on this playlist starts the current time label blinking again
				// after the rebind.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinking();
				}
			}
		}
		else if ("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, it is rebuilt from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// True if the service should be handed the new playlist
			boolean sameTrack = !(activity.audioService == null || 
					(activity.audioService.getPlaylist() != null && 
					!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// make sure the new playlist is set up how we want
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist playlist1 = Audio122833_PlaylistManager.getCurrentPlaylist();
			// Same steps as PLAYLIST_LOADED, except that nothing is saved here and the seek bar is
			// not refreshed; expandPlaylist already asked the manager to save after expanding.
			if (playlist1 != null) {
				activity.playlist = playlist1;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (sameTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if (!"com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR_EXPANDING hides the spinner. The STATUS extra must be a PlaylistStatus
			// name.
			String status = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status); 
				switch (playlistStatus) {
				// Any other status leaves the spinner as it is.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
