/*
 * On connect, stores the service, raises serviceBound, refreshes the controls, starts blinking for
 * a paused player and reconciles the playlists. When needsListRefresh is set, it also rebuilds the
 * list and mode indicators. Reconciliation has three outcomes: the activity's list is pushed to a
 * service that has none, the service's instance is adopted when both are the same playlist, and a
 * different non-empty service playlist is left as is. On disconnect only serviceBound changes.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and, once bound, brings the activity's playlist and
 * the service's playlist into line.
 */
final class Audio122822PlaybackServiceConnection
implements ServiceConnection {
    Audio122822PlaybackServiceConnection(Audio122822 activity) {
        this.activity = activity;
    }

    /**
     * The binder is cast to ServiceBinder, so binding this connection to a service with any other
     * binder type throws here.
     */
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.refreshControls();

        // A service found paused makes the current time blink as soon as the activity attaches.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startBlinking();
        }

        // Sync the playlist with the audio service
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist newPlaylist = this.activity.audioService.getPlaylist();
            
            // An absent or empty service playlist is filled from the activity's list, and then the
            // screen's autoplay setting is passed on.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setAutoPlay(Audio122822.autoPlayEnabled);
            } else if (this.activity.playlist.isSamePlaylist(newPlaylist)) {
                // From here on, the activity and the service share one Playlist object, and the
                // adapter is pointed at that same instance.
                this.activity.playlist = newPlaylist;
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setAutoPlay(Audio122822.autoPlayEnabled);
                
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null)
                        adapter.setPlaylist(newPlaylist);
            }
            
            // The list and the mode indicators are refreshed only when needsListRefresh is set.
            if (this.activity.needsListRefresh) {
                // This callback never clears needsListRefresh, so the rebuild repeats on every
                // reconnect while the flag stays set.
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
            }
        }
        
        // Runs whether or not the playlist sync above took place.
        this.activity.supportInvalidateOptionsMenu();
    }

    /**
     * Only the flag is cleared; audioService still holds the last service reference.
     */
    public final void onServiceDisconnected(ComponentName comp) {
        this.activity.serviceBound = false;
    }

    final Audio122822 activity;
}
