package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackServiceConnection implements ServiceConnection {

    final Audio122829 activity;

    AltPlaybackServiceConnection(Audio122829 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast assumes an in-process ServiceBinder. This callback runs on the main thread.
        activity.audioService = (AudioService) ((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.onAudioServiceBound();
        Audio122829.refreshPlaybackUi();
        // Replays a pause that happened before binding, so the UI matches the service.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.onPlayerPaused();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            // A service with no tracks takes this playlist and position.
            if (playlist1 == null || playlist1.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setListPosition(Audio122829.getListPosition());
            } else
            if (activity.playlist.matchesSource(playlist1)) {
                activity.playlist = playlist1;
                activity.audioService.reloadPlaylist();
                activity.audioService.setListPosition(Audio122829.getListPosition());
                Audio122829.getListPosition();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist1);
            }
            Audio122829.getListPosition();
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
