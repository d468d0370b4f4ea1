package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8 implements ServiceConnection {

    final Audio122828 activity;

    PlaybackServiceConnection8(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast assumes an in-process ServiceBinder. This callback runs on the main thread.
        activity.audioService = (AudioService) ((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.onAudioServiceBound();
        activity.refreshPlaybackUi();
        // Replays a pause that happened before binding, so the UI matches the service.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.onPlayerPaused();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            // A service with no tracks takes this playlist and position.
            if (playlist1 == null || playlist1.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setListPosition(activity.getListPosition());
            } else
            if (activity.playlist.matchesSource(playlist1)) {
                activity.playlist = playlist1;
                activity.audioService.reloadPlaylist();
                activity.audioService.setListPosition(activity.getListPosition());
                activity.getListPosition();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist1);
            }
            activity.getListPosition();
            // The restore runs only after the playlists are reconciled.
            if (activity.needsSync) {
                activity.restoreCacheState();
                activity.restorePlaylistView();
            }
        }
        activity.onServiceReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // audioService stays set, so audioService != null checks still pass after a disconnect.
        activity.serviceBound = false;
    }
}
