/*
 * Runs when the activity binds to the player service. It stores the service, marks the activity as
 * bound, refreshes the seek bar and the blink indicator, and then settles which Playlist object
 * both sides use. A missing or empty service playlist is replaced by the activity's own, while a
 * matching one replaces the activity's. Mode indicators are refreshed last, whichever branch ran.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the player service and reconciles the two playlists.
 */
final class Audio122833PlayerServiceConnection implements ServiceConnection {
    final Audio122833 activity;

    Audio122833PlayerServiceConnection(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder is cast to ServiceBinder, so this connection fits only a service whose binder
        // is one.
        this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
        this.activity.isBound = true;
        this.activity.updateSeekBar();
        // A paused service starts the blinking progress indicator right after connecting.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // If the service already holds a non-empty playlist that matches, the activity and its
            // adapter take over the service's instance, so both share one object. A non-empty
            // playlist that does not match is left as it is.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.notifyPlaylistChanged();
                    this.activity.audioService.setAutoPlay(Audio122833.autoPlayEnabled);
                    final PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // In both branches the service receives setPlaylist or the matching list first,
                // then notifyPlaylistChanged, then setAutoPlay. The service therefore holds the
                // settled list before it is told of it.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setAutoPlay(Audio122833.autoPlayEnabled);
            }
            // The list is bound again only when needsRefresh is set, after the playlist is
            // settled.
            if (this.activity.needsRefresh) {
                this.activity.bindListAdapter(this.activity.getListView());
            }
        }
        this.activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only isBound is reset here. The audioService field keeps the reference it was given in
        // onServiceConnected.
        this.activity.isBound = false;
    }
}
