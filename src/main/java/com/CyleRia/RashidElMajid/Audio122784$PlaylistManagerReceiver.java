/*
 * Handles Audio122784's playlist manager broadcasts. PLAYLIST_LOADED and PLAYLIST_EXPANDED both
 * take the manager's static playlist, reapply the stored repeat and shuffle modes, pass it to
 * syncServicePlaylist, and redraw the list and indicators. LOADED also saves the list and
 * refreshes the seek bar and blinking, while EXPANDED also stops the spinner. PLAYLIST_NOT_LOADED
 * starts an expansion, PLAYLIST_SAVED is ignored, and ERROR stops the spinner only for
 * ERROR_EXPANDING.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists that the manager delivers and stops the refresh spinner when expansion ends
 * or fails.
 */
public class Audio122784$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio122784 activity;

	public Audio122784$PlaylistManagerReceiver(final Audio122784 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before activity.playlist is replaced, so it compares against the old list.
			// It is false with no service or when the service plays another list. A service with
			// no playlist still receives the new one.
			boolean updatePlayer = true;
			if ((activity.audioService == null)
					|| ((activity.audioService.getPlaylist() != null)
					&& (activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist) == false))) {
				updatePlayer = false;
			}
			// Modes are read from preferences before the swap, so the delivered list follows the
			// screen's stored settings rather than its own.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// Read from a static holder on the manager; null means nothing was delivered, and the
			// screen keeps its current list.
			Playlist managerPlaylist = Audio122784_PlaylistManager
					.getPlaylist();
			if (managerPlaylist != null) {
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// syncServicePlaylist already passes the list to the service unless it returns
				// early for a different playlist; the later hand-over runs only when updatePlayer
				// was decided true.
				activity.syncServicePlaylist(activity.playlist);
				// On a fresh create, refreshList may also start track 0 once a service is bound,
				// through pendingRefresh.
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// A loaded list is saved again here. Expanded lists are not saved here, since
				// expandPlaylist asks the manager to save after expanding.
				activity.savePlaylist();
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				// updateSeekBar enables the bar again if the service is now on this list.
				activity.updateSeekBar();
				if ((activity.audioService != null)
						&& (activity.isPlayingPlaylist())
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startBlinking();
				}
			}
		} else {
			if ("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved list could be loaded, so it is rebuilt by expansion; the
				// PLAYLIST_EXPANDED broadcast then comes back to this receiver.
				activity.expandPlaylist();
			} else {
				if ("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
						.equals(action)) {
					// Same decision as in the loaded branch, again made against the list shown
					// before the swap.
					boolean updatePlayer = true;
					if ((activity.audioService == null)
							|| ((activity.audioService.getPlaylist() != null)
							&& (activity.audioService.getPlaylist()
									.isSamePlaylist(activity.playlist) == false))) {
						updatePlayer = false;
					}
					RepeatMode repeatMode = activity.getRepeatMode();
					PlayOrder playOrder = activity.getShuffleMode();
					Playlist managerPlaylist = Audio122784_PlaylistManager
							.getPlaylist();
					if (managerPlaylist != null) {
						activity.playlist = managerPlaylist;
						activity.playlist.setRepeatMode(repeatMode);
						activity.playlist.setPlayOrder(playOrder);
						activity.syncServicePlaylist(activity.playlist);
						activity.refreshList(activity.getListView());
						activity.updateModeIndicators();
						if (updatePlayer) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.notifyPlaylistChanged();
						}
					}
					// The spinner is stopped even when the manager had no playlist to deliver.
					activity.hideRefreshProgress();
				} else {
					if ("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_SAVED"
							.equals(action)) {
						// Save completion needs no reaction here.
						;
					} else {
						if ("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.ERROR"
								.equals(action)) {
							String playlistStatusString = intent
									.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
							// A missing STATUS extra is ignored.
							if (playlistStatusString != null) {
								// valueOf throws on an unknown status name. Only ERROR_EXPANDING
								// stops the spinner.
								PlaylistStatus playlistStatus = PlaylistStatus
										.valueOf(playlistStatusString);
								switch (playlistStatus) {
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
			}
		}
	}
}
