/*
 * Connects the Audio122776 screen to the player service. On connect it stores the service,
 * refreshes the seek bar, blinks the time if playback is paused, syncs the playlist between screen
 * and service, populates the list on first load, and refreshes the indicators. On disconnect only
 * serviceBound is cleared; audioService keeps its reference.
 */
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
		this.audio.audioService = (AudioService) ((ServiceBinder)service).getService();
		this.audio.serviceBound = true;

		this.audio.updateSeekBar();

		// A paused track makes the current time blink before the playlist is synced.
		if (this.audio.audioService.getState() == PlayerState.Paused) this.audio.blinkCurrentTime();

		if (this.audio.playlist != null && this.audio.audioService != null) {
			final Playlist playlist = this.audio.audioService.getPlaylist();

			// If the service has no playlist or an empty one, the screen's playlist is handed to
			// it and autoplay is copied from the static flag.
			if (playlist == null || playlist.size() == 0) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.notifyPlaylistChanged();
				this.audio.audioService.setAutoPlay(Audio122776.autoPlayEnabled);
			} else if (this.audio.playlist.isSamePlaylist(playlist)) {
				this.audio.playlist = playlist;
				this.audio.audioService.notifyPlaylistChanged();
				this.audio.audioService.setAutoPlay(Audio122776.autoPlayEnabled);
				final PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();

				if (adapter != null) adapter.setPlaylist(playlist);
			}

			if (this.audio.firstLoad) this.audio.populateList(this.audio.getListView());
		}
		this.audio.updateIndicators();
	}
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.audio.serviceBound = false;
	}
}
