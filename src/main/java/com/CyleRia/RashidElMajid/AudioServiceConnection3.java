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
        Audio122824.refreshPlayerState();
        // A paused service is resumed as soon as it binds.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio122824.resumePlayback(activity);
        }

        // Reconcile playlist between activity and service.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own.
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // A differing non-empty service playlist wins; the activity and its adapter take
                // it over.
                if (activity.playlist.differsFrom(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setTrackIndex(Audio122824.currentTrackIndex());
                    Audio122824.currentTrackIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setTrackIndex(Audio122824.currentTrackIndex());
            }
            Audio122824.currentTrackIndex();

            // List and scroll state are restored only after the playlists agree.
            if (activity.restoreListPending) {
                Audio122824.restoreListState(activity);
                Audio122824.restoreScrollPosition(activity);
            }
        }
        // Called on every connection, even when the activity has no playlist.
        Audio122824.onServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
