/*
 * Wired in as Audio122815's ServiceConnection. On connect it stores the service, refreshes the
 * seek bar, starts the blink for a paused service, reconciles the playlists and redraws the mode
 * indicators, in that order. It reads and writes the activity fields audioService, serviceBound,
 * playlist and refreshPending, which the rest of the screen also uses. Whenever the playlists are
 * reconciled, the class-wide autoPlayEnabled flag is pushed to the service as its autoplay
 * setting.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio122815 to the playback service, then reconciles the screen's playlist with the one
 * the service holds: an empty service takes the screen's list, a service holding the same
 * playlist lends its instance to the screen and the adapter, any other playlist is left alone.
 */
final class Audio122815PlayerConnection implements ServiceConnection {
	final Audio122815 activity;

	Audio122815PlayerConnection(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// audioService is assigned first because every later step in this method, including the
		// playlist reconciliation, reads it from the activity.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startBlinking();
		}

		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A null or zero-length service playlist is the only case where the screen's list is
			// pushed into the service. A non-empty service list is never overwritten here.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setAutoPlay(Audio122815.autoPlayEnabled);
			} else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
				// From here on the screen, the adapter and the service share one Playlist object,
				// so index and state changes made by the service show on the screen without
				// another hand-over.
				activity.playlist = servicePlaylist;
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setAutoPlay(Audio122815.autoPlayEnabled);
				// The adapter may not exist yet on a fresh start; in that case only the field is
				// swapped and the later adapter refresh picks the shared list up.
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// On a fresh start the list (and its first-load autoplay check) is refreshed now
			// that the service is there.
			if (activity.refreshPending) {
				activity.updateListAdapter(activity.getListView());
			}
		}

		// Runs whether or not a playlist exists, so the indicators are redrawn on every
		// connection.
		activity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
