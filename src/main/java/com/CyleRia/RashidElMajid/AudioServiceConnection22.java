package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Callbacks from the ServiceConnection that binds to the AudioService.
 *  Binds the activity to the service and syncs playback state. */
final class AudioServiceConnection22 implements ServiceConnection {
    final Audio122825 activity;
    AudioServiceConnection22(Audio122825 activity) { this.activity = activity; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast holds only for an in-process binder of type ServiceBinder.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.bound = true;
        activity.updateSeekBar();
        // A paused service makes the current time blink as soon as it binds.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.timeBlinker.start();
        }

        // Reconcile playlist between activity and service.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own.
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // A non-empty service playlist of the same list wins; the activity and its adapter
                // take it over. Another album's list is left alone.
                if (activity.playlist.isSamePlaylist(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.notifyPlaylistChanged();
                    activity.audioService.setAutoPlay(Audio122825.autoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122825.autoPlayEnabled);
            }

            // List and scroll state are restored only after the playlists agree.
            if (activity.needsRestore) {
                activity.refreshList(activity.getListView());
            }
        }
        // Called on every connection, even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.bound = false;
    }
}
