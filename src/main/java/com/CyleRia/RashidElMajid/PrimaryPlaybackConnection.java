package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioService. Once bound, the player's playlist and the
 * service's playlist are brought in line.
 */
final class PrimaryPlaybackConnection implements ServiceConnection {
    final Audio122830 player;
    PrimaryPlaybackConnection(Audio122830 player) { this.player = player; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Assumes the binder is a ServiceBinder. Any other binder type throws ClassCastException
        // here.
        this.player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        Audio122830.refreshDisplay();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            Audio122830.updateControls(this.player);
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist playlist = this.player.audioService.getPlaylist();
            // An empty or missing service playlist takes the player's own. A matching one replaces
            // the player's, so both share one object.
            if (playlist == null || playlist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.restorePosition(Audio122830.getSavedPosition());
            } else if (this.player.playlist.matches(playlist)) {
                this.player.playlist = playlist;
                this.player.audioService.refresh();
                this.player.audioService.restorePosition(Audio122830.getSavedPosition());
                Audio122830.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio122830.getSavedPosition();
            // Periodic updates start only once the player has resumed. finishConnection runs in
            // every case.
            if (this.player.resumed) {
                Audio122830.startPlaybackUpdates(this.player);
                Audio122830.startCacheUpdates(this.player);
            }
        }
        Audio122830.finishConnection(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.player.serviceBound = false;
    }
}
