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
		Audio122814.stopProgressUpdates();
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio122814.showPausedState(activity);
		}
		// playback
		if ((activity.playlist != null) && (activity.audioService != null)) {
			final Playlist backendPlaylist = activity.audioService.getPlaylist();
			// A missing or empty service playlist counts as none, so the local playlist is pushed
			// to the service.
			if ((backendPlaylist != null) && (backendPlaylist.size() != 0)) {
				// A non-empty service playlist is adopted only if canSwap allows it. Otherwise
				// both are left as they are.
				if (activity.playlist.canSwap(backendPlaylist)) {
					activity.playlist = backendPlaylist;
					activity.audioService.refresh();
					activity.audioService.update(
							Audio122814.refreshState());
					Audio122814.refreshState();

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
				activity.audioService.refresh();
				activity.audioService.update(
						Audio122814.refreshState());
			}
			// Runs in both branches. Scroll position and track info are restored only on the
			// initial load.
			Audio122814.refreshState();
			if (activity.initialLoad) {
				Audio122814.restoreScrollPosition(activity);
				Audio122814.restoreTrackInfo(activity);
			}
		}

		// Called whether or not a playlist exists.
		Audio122814.finishConnecting(activity);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared. audioService keeps its last reference.
		activity.serviceBound = false;
	}

	final Audio122814 activity;
}
