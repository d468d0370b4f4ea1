/*
 * Connects the activity to the playback service and brings the two into line. On connect it stores
 * the service, marks it connected, refreshes the seek bar and starts the time blink when playback
 * is paused. It then reconciles playlists. An empty service list is filled from the activity's
 * list. A matching list replaces the activity's own copy and is handed to the list adapter. A
 * first load also rebuilds the list adapter and indicators, and the options menu is rebuilt at the
 * end of every connect.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Same bind-time sync as the other playback connection, with the list reload gated on firstLoad.
 */
final class Audio122823PlaybackServiceConnection
implements ServiceConnection {
    Audio122823PlaybackServiceConnection(Audio122823 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();

        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio122823.startTimeBlink(this.activity);
        }

        // Sync the playlist with the audio service
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist newPlaylist = this.activity.audioService.getPlaylist();
            
            // An absent or empty service playlist is filled from the activity's list, then the
            // saved state is restored.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setAutoPlay(Audio122823.autoPlayEnabled);
            } else if (this.activity.playlist.isSamePlaylist(newPlaylist)) {
                // When the lists match, the activity drops its own list for the service's, and the
                // adapter below is pointed at the same list.
                this.activity.playlist = newPlaylist;
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setAutoPlay(Audio122823.autoPlayEnabled);
                
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null)
                        adapter.setPlaylist(newPlaylist);
            }
            
            // If the service list is non-empty and differs from the activity's, neither list is
            // changed; only this firstLoad refresh may still run.
            if (this.activity.firstLoad) {
                Audio122823.updateListAdapter(this.activity, this.activity.getListView());
                Audio122823.updateIndicators(this.activity);
            }
        }
        
        // Runs on every connect, even when the activity has no playlist.
        this.activity.supportInvalidateOptionsMenu();
    }

    /**
     * Only the flag is cleared; audioService keeps its reference.
     */
    public final void onServiceDisconnected(ComponentName comp) {
        this.activity.serviceConnected = false;
    }

    final Audio122823 activity;
}
