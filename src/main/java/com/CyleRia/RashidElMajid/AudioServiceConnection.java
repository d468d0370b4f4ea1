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
		// The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
		owner.audioService = (AudioService)((ServiceBinder)service).getService();
		owner.audioServiceBound = true;
		owner.onServiceReady();
		Audio122786.access$4000();
		if (owner.audioService.getPlayerState() == PlayerState.Paused) {
			Audio122786.access$6800(owner);
		}
		if (owner.playlist != null && owner.audioService != null) {
			Playlist currentList = owner.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by this activity's playlist, which
			// is then prepared.
			if (currentList == null || currentList.size() == 0) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.prepare();
				owner.audioService.setPlayMode(Audio122786.access$4800());
			} else {
				// Otherwise the activity adopts the service's list when isReplacedBy says so. The
				// adapter is pointed at it so rows follow playback.
				if (owner.playlist.isReplacedBy(currentList)) {
					owner.playlist = currentList;
					owner.audioService.prepare();
					owner.audioService.setPlayMode(Audio122786.access$4800());

					Audio122786.access$4800();
					PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentList);
					}
				}
			}

			Audio122786.access$4800();
			if (owner.restorePlayback) {
				Audio122786.access$7600(owner);
				Audio122786.access$7700(owner);
			}
		}
		Audio122786.access$7100(owner);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag is cleared. audioService keeps its last reference.
		owner.audioServiceBound = false;
	}
}
