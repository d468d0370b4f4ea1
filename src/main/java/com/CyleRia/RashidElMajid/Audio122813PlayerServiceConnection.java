/*
 * Handles the binding of Audio122813's player service: it stores the service, refreshes the
 * controls, starts the paused-time blinker when needed, reconciles the playlists and then redraws
 * the shuffle and repeat icons. audioService, serviceBound and playlist are activity fields that
 * the rest of the screen reads after this callback.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and reconciles its playlist with the activity's.
 */
final class Audio122813PlayerServiceConnection implements ServiceConnection {
    final Audio122813 activity;

    Audio122813PlayerServiceConnection(Audio122813 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        this.activity.audioService = ((AudioService) ((ServiceBinder) iBinder).getService());
        this.activity.serviceBound = true;
        this.activity.refreshPlayerControls();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.timeBlinker.start();
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist wins. If it is the same playlist, the activity adopts it and the
            // adapter is pointed at it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A different non-empty service playlist leaves both sides untouched: the activity
                // keeps its own list and the service keeps its own.
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // After this assignment the activity and its adapter hold the service's
                    // Playlist object, so edits made through the service appear in the list.
                    this.activity.playlist = servicePlaylist;

                    this.activity.audioService.notifyPlaylistChanged();
                    AudioService service = this.activity.audioService;
                    service.setAutoPlay(Audio122813.autoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no tracks, so it takes the activity's playlist.
                this.activity.audioService.setPlaylist(this.activity.playlist);

                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setAutoPlay(Audio122813.autoPlayEnabled);
            }

            // The list (and its first-load autoplay check) is refreshed only on the first resume.
            if (this.activity.firstResume) {
                this.activity.applyListAdapter(this.activity.getListView());
            }
        }

        // These run on every connect, even with a null playlist, using the activity's current
        // shuffle and repeat modes.
        this.activity.updateShuffleIcon(this.activity.getShuffleMode());
        this.activity.updateRepeatIcon(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService still holds the old reference.
        this.activity.serviceBound = false;
    }
}
