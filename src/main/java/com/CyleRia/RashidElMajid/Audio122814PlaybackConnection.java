package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122814PlaybackConnection implements ServiceConnection {
	Audio122814PlaybackConnection(final Audio122814 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// Seek bar and progress updates are handled before any playlist work.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startTimeBlinking();
		}
		// playback
		if ((activity.playlist != null) && (activity.audioService != null)) {
			final Playlist backendPlaylist = activity.audioService.getPlaylist();
			// A missing or empty service playlist counts as none, so the local playlist is pushed
			// to the service.
			if ((backendPlaylist != null) && (backendPlaylist.size() != 0)) {
				// A non-empty service playlist is adopted only if it is the same playlist. Otherwise
				// both are left as they are.
				if (activity.playlist.isSamePlaylist(backendPlaylist)) {
					activity.playlist = backendPlaylist;
					activity.audioService.notifyPlaylistChanged();
					activity.audioService.setAutoPlay(Audio122814.autoPlayEnabled);

					final PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity
							.getListAdapter();

					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(backendPlaylist);
					}
				}
			}

			else {
				// reload playlist to the audioservice
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setAutoPlay(Audio122814.autoPlayEnabled);
			}
			// Runs in both branches. The list (and its first-load autoplay check) is refreshed only
			// on the initial load.
			if (activity.initialLoad) {
				activity.refreshListAdapter(activity.getListView());
			}
		}

		// Called whether or not a playlist exists.
		activity.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared. audioService keeps its last reference.
		activity.serviceBound = false;
	}

	final Audio122814 activity;
}
