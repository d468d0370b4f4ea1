/*
 * Completes the binding between Audio122782 and AudioService. Once connected, it stores the
 * service, marks the activity bound, refreshes the seek bar and starts the blinking time for a
 * paused player. It then reconciles the service's playlist with the screen's and finally redraws
 * both mode indicators.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio122782 to AudioService: an empty service takes the screen's playlist, the same
 * playlist is shared by both, another playlist is left alone.
 */
final class Audio122782PlayerConnection implements ServiceConnection {
	final Audio122782 activity;

	Audio122782PlayerConnection(final Audio122782 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder is cast to ServiceBinder, so only a service whose binder has that type can
		// connect here; any other throws ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.bound = true;
		activity.updateSeekBar();

		// A paused track makes the current time blink.
		if (activity.audioService.getState() == PlayerState.Paused && activity.timeBlinker != null)
			activity.timeBlinker.start();

		if (activity.playlist != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();

			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setAutoPlay(Audio122782.autoPlayEnabled);
			} else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
				// The screen then holds the service's own list object, so later changes through
				// either reference affect one list.
				activity.playlist = servicePlaylist;
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setAutoPlay(Audio122782.autoPlayEnabled);
				final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

				if (adapter != null)
					adapter.setPlaylist(servicePlaylist);
			}

			// On a fresh start refreshList makes the one autoplay decision.
			if (activity.needsSync)
				activity.refreshList(activity.getListView());
		}
		// The indicators read the stored modes, so they are set even when the screen has no
		// playlist.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Only the flag is cleared; the audioService reference is kept.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.bound = false;
	}
}
