/*
 * Reconciles Audio122789 with a newly bound playback service. The service and isBound are stored
 * first, so refreshControls and the later steps read the live service. Playlists are then merged
 * one way or the other, and the auto-play setting is pushed whenever they now match. A pending
 * auto play refreshes the list once the service holds the playlist.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122789PlaybackServiceConnection implements ServiceConnection {
	final Audio122789 activity;

	Audio122789PlaybackServiceConnection(Audio122789 activity) {
		this.activity = activity;
	}

	/**
	 * On bind, stores the service, refreshes the controls and blinks a paused player's time. It then
	 * syncs playlists before connection handling finishes.
	 */
	public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.activity.isBound = true;
		this.activity.refreshControls();

		if (this.activity.audioService.getState() == PlayerState.Paused) {
			this.activity.startProgressBlink();
		}
		// audioService was just taken from the binder, so its null check only guards getService
		// returning null.
		if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
			Playlist playlist = this.activity.audioService.getPlaylist();
			// An empty service playlist takes this activity's playlist. The same playlist replaces
			// the activity's copy, so both share the service's instance.
			if ((playlist == null) || (playlist.size() == 0)) {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.notifyPlaylistChanged();
				this.activity.audioService.setAutoPlay(Audio122789.autoPlayEnabled);
			}
			else {
				// A non-empty service playlist that differs is left alone: nothing is pushed and
				// the activity keeps its own list.
				if (this.activity.playlist.isSamePlaylist(playlist)) {
					this.activity.playlist = playlist;
					this.activity.audioService.notifyPlaylistChanged();
					this.activity.audioService.setAutoPlay(Audio122789.autoPlayEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}
			// Auto play starts only after the service holds the playlist.
			if (this.activity.pendingAutoPlay) {
				this.activity.refreshList(this.activity.getListView());
			}
		}
		// Mode icons refresh on every connect, even when the activity has no playlist.
		this.activity.updateModeIcons();
	}

	/**
	 * Only isBound is cleared; audioService keeps its last reference.
	 */
	public void onServiceDisconnected(final ComponentName componentName) {
		this.activity.isBound = false;
	}
}
