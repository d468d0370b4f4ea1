package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Callbacks from the ServiceConnection that binds to the AudioService.
 *  Binds the activity to the service and syncs playback state. */
final class AudioServiceConnection3 implements ServiceConnection {
    final Audio122824 activity;
    AudioServiceConnection3(Audio122824 activity) { this.activity = activity; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast holds only for an in-process binder of type ServiceBinder.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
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
                // A non-empty service playlist that is this same playlist wins; the activity and
                // its adapter take the service's instance over.
                if (activity.playlist.isSamePlaylist(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.notifyPlaylistChanged();
                    activity.audioService.setAutoPlay(Audio122824.autoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122824.autoPlayEnabled);
            }

            // The list and the mode indicators are refreshed only after the playlists agree.
            if (activity.restoreListPending) {
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
            }
        }
        // Called on every connection, even when the activity has no playlist.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
