/*
 * Binds Audio122830 to AudioService. On connect it stores the service, marks it bound, refreshes
 * the seek bar and starts the progress indicator if the service is paused, then reconciles
 * playlists, replays list setup on first load, and refreshes the shuffle and repeat icons. A
 * service holding a different non-empty playlist keeps it, and the player keeps its own.
 * Disconnect only clears serviceBound; audioService keeps pointing at the old service.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioService. Once bound, the player's playlist and the
 * service's playlist are brought in line.
 */
final class Audio122830PlaybackConnection implements ServiceConnection {
    final Audio122830 player;
    Audio122830PlaybackConnection(Audio122830 player) { this.player = player; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Assumes the binder is a ServiceBinder. Any other binder type throws ClassCastException
        // here.
        this.player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.progressIndicator.start();
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist playlist = this.player.audioService.getPlaylist();
            // An empty or missing service playlist takes the player's own. A matching one replaces
            // the player's, so both share one object.
            if (playlist == null || playlist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.notifyPlaylistChanged();
                // Autoplay follows the static Audio122830.autoPlayEnabled, which every instance
                // shares.
                this.player.audioService.setAutoPlay(Audio122830.autoPlayEnabled);
            } else if (this.player.playlist.isSamePlaylist(playlist)) {
                this.player.playlist = playlist;
                this.player.audioService.notifyPlaylistChanged();
                this.player.audioService.setAutoPlay(Audio122830.autoPlayEnabled);
                // The adapter is pointed at the same object, so the list shows the service's copy
                // rather than the one it was built with.
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // On a fresh start the list is set up again now that the service is known, which may
            // auto-play. The mode icons are updated in every case.
            if (this.player.initialLoad) {
                this.player.restoreListState(this.player.getListView());
            }
        }
        this.player.updateShuffleIcon(this.player.getShuffleMode());
        this.player.updateRepeatIcon(this.player.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // serviceBound is the flag to check after a disconnect, since audioService is left set.
        this.player.serviceBound = false;
    }
}
