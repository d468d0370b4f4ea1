package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	final Audio122776 audio;
	PlayerServiceConnection(final Audio122776 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// Assumes the bound service returns a ServiceBinder.
		this.audio.audioService = (AudioService) ((ServiceBinder)service).getService();
		this.audio.serviceBound = true;

		this.audio.updateSeekBar();

		this.audio.getLogTag();

		// A paused track is restored before the playlist is synced.
		if (this.audio.audioService.getState() == PlayerState.Paused) this.audio.restorePausedTrack();

		if (this.audio.playlist != null && this.audio.audioService != null) {
			final Playlist playlist = this.audio.audioService.getPlaylist();

			// An empty or missing service playlist takes the activity's one; a matching one is
			// adopted so both share one instance; a non-matching one is left alone.
			if (playlist == null || playlist.size() == 0) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.prepare();
				this.audio.audioService.setOwnerName(this.audio.getControllerName());
			} else if (this.audio.playlist.matches(playlist)) {
				this.audio.playlist = playlist;
				this.audio.audioService.prepare();
				this.audio.audioService.setOwnerName(this.audio.getControllerName());
				this.audio.getControllerName();
				final PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();

				if (adapter != null) adapter.setPlaylist(playlist);
			}
			this.audio.getControllerName();

			if (this.audio.firstLoad) { this.audio.initializeAllTracks(); this.audio.showCoverArt(); }
		}
		this.audio.setPlayPauseTitle();
	}
	/**
	 * Only the flag is cleared; the audioService reference is kept.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.audio.serviceBound = false;
	}
}
