/*
 * Connects the activity to the playback service and brings both into step once bound. On connect
 * it keeps the service, sets bound, refreshes the seek bar and starts blinking when paused. Next
 * it decides which playlist object the service and the activity will share, carries out any
 * deferred list refresh and updates the mode indicators. On disconnect only the bound flag
 * changes.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122785PlaybackServiceConnection implements ServiceConnection {
    final Audio122785 activity;

    Audio122785PlaybackServiceConnection(Audio122785 audio122785) {
        this.activity = audio122785;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.bound = true;
        this.activity.updateSeekBar();
        // Blinking starts only for the Paused state, and every other state leaves the label as it
        // is here.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startBlinking();
        }
        // Without an activity playlist, the service's playlist is neither set nor adopted and
        // pendingRefresh is not checked.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist serviceList = this.activity.audioService.getPlaylist();
            // If the service has no playlist, or an empty one, the activity's playlist is handed
            // over and the screen's autoplay setting applied.
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                // autoPlayEnabled is read as a static field of Audio122785, so every instance of
                // that activity applies the same autoplay setting.
                this.activity.audioService.setAutoPlay(Audio122785.autoPlayEnabled);
            } else {
                // For the same playlist, the activity and its adapter adopt the service's instance,
                // so both share one object. Another playlist leaves both untouched.
                boolean equals = this.activity.playlist.isSamePlaylist(serviceList);
                if (equals) {
                    this.activity.playlist = serviceList;
                    this.activity.audioService.notifyPlaylistChanged();
                    this.activity.audioService.setAutoPlay(Audio122785.autoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            // A refresh requested before the connection existed is carried out now.
            if (this.activity.pendingRefresh) {
                this.activity.refreshList(this.activity.getListView());
            }
        }
        // Runs on every connect, whichever playlist branch was taken.
        this.activity.updateModeIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only bound is cleared. The audioService reference is kept.
        this.activity.bound = false;
    }
}
