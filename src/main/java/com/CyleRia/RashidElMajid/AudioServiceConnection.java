/*
 * Links the owner activity to the bound audio service: on connect it stores the service, refreshes
 * the seek bar and mode icons, and either hands its playlist to the service or adopts the
 * service's matching one; on disconnect it only clears the bound flag.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	Audio122786 owner;

	AudioServiceConnection(Audio122786 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		owner.audioService = (AudioService)((ServiceBinder)service).getService();
		owner.audioServiceBound = true;
		owner.updateSeekBar();
		// A service that is already paused makes the progress display start blinking as soon as
		// the binding is made.
		if (owner.audioService.getState() == PlayerState.Paused) {
			owner.startProgressBlink();
		}
		if (owner.playlist != null && owner.audioService != null) {
			Playlist currentList = owner.audioService.getPlaylist();
			// A missing or empty service playlist is filled from the activity, and the service
			// also gets the auto-play setting.
			if (currentList == null || currentList.size() == 0) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.notifyPlaylistChanged();
				owner.audioService.setAutoPlay(Audio122786.autoPlayEnabled);
			} else {
				// Otherwise the activity adopts the service's list when it is the same playlist. The
				// adapter is pointed at it so rows follow playback.
				if (owner.playlist.isSamePlaylist(currentList)) {
					owner.playlist = currentList;
					owner.audioService.notifyPlaylistChanged();
					owner.audioService.setAutoPlay(Audio122786.autoPlayEnabled);

					PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentList);
					}
				}
			}

			// After the playlist hand-off, a pending restore reloads the list view.
			if (owner.restorePlayback) {
				owner.refreshList(owner.getListView());
			}
		}
		owner.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		owner.audioServiceBound = false;
	}
}
