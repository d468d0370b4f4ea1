package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and, once bound, brings the activity's playlist and
 * the service's playlist into line.
 */
final class PlaybackServiceConnection6
implements ServiceConnection {
    PlaybackServiceConnection6(Audio122822 activity) {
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
        Audio122822.refreshStatus();

        // A service found paused is resumed as soon as the activity attaches.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio122822.resumePlayback(this.activity);
        }

        // Sync the playlist with the audio service
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist newPlaylist = this.activity.audioService.getPlaylist();
            
            // An absent or empty service playlist is filled from the activity's list, and then the
            // saved state is restored onto it.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.restoreState(Audio122822.getSavedState());
            } else if (this.activity.playlist.matches(newPlaylist)) {
                this.activity.playlist = newPlaylist;
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.restoreState(Audio122822.getSavedState());
                
                Audio122822.getSavedState();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null)
                        adapter.setPlaylist(newPlaylist);
            }
            
            Audio122822.getSavedState();
            // The list is reloaded and its position restored only when needsListRefresh is set.
            if (this.activity.needsListRefresh) {
                Audio122822.reloadList(this.activity);
                Audio122822.restoreListState(this.activity);
            }
        }
        
        // Runs whether or not the playlist sync above took place.
        Audio122822.onBindComplete(this.activity);
    }

    /**
     * Only the flag is cleared; audioService still holds the last service reference.
     */
    public final void onServiceDisconnected(ComponentName comp) {
        this.activity.serviceBound = false;
    }

    final Audio122822 activity;
}
