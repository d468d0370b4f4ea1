package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
	final Audio122789 activity;

	PlaybackServiceConnection4(Audio122789 activity) {
		this.activity = activity;
	}

	/**
	 * On bind, stores the service, refreshes the controls and resumes a paused player. It then
	 * syncs playlists before connection handling finishes.
	 */
	public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.activity.isBound = true;
		this.activity.refreshControls();
		Audio122789.updateProgress();

		if (this.activity.audioService.getState() == PlayerState.Paused) {
			Audio122789.resumePlayback(this.activity);
		}
		if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
			Playlist playlist = this.activity.audioService.getPlaylist();
			// An empty service playlist takes this activity's playlist. A matching one replaces
			// the activity's copy, so both share the service's instance.
			if ((playlist == null) || (playlist.size() == 0)) {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.reloadPlaylist();
				this.activity.audioService.setCurrentIndex(Audio122789.getListPosition());
			}
			else {
				if (this.activity.playlist.matches(playlist)) {
					this.activity.playlist = playlist;
					this.activity.audioService.reloadPlaylist();
					this.activity.audioService.setCurrentIndex(Audio122789.getListPosition());
					Audio122789.getListPosition();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}
			Audio122789.getListPosition();
			// Auto play starts only after the service holds the playlist.
			if (this.activity.pendingAutoPlay) {
				Audio122789.startPlayQueue(this.activity);
				Audio122789.expandPlaylistIfNeeded(this.activity);
			}
		}
		Audio122789.onConnectionDone(this.activity);
	}

	/**
	 * Only isBound is cleared; audioService keeps its last reference.
	 */
	public void onServiceDisconnected(final ComponentName componentName) {
		this.activity.isBound = false;
	}
}
