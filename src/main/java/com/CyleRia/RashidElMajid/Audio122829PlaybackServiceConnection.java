/*
 * Binds Audio122829 to the playback AudioService and reconciles their playlists once the binder
 * arrives. On connect it stores the service, marks it bound, refreshes the seek bar and pause
 * indicator, then either hands the screen's playlist to an empty service or adopts the service's
 * playlist when both describe the same list. Two different non-empty playlists are left as they
 * are. Shuffle and repeat icons are refreshed last, whatever happened to the playlist, and a
 * disconnect only clears serviceBound.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122829PlaybackServiceConnection implements ServiceConnection {

    final Audio122829 activity;

    Audio122829PlaybackServiceConnection(Audio122829 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast assumes an in-process ServiceBinder. This callback runs on the main thread.
        activity.audioService = (AudioService) ((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        // The seek bar is refreshed as soon as the service is stored, before any playlist work.
        activity.updateSeekBar();
        // Replays a pause that happened before binding, so the UI matches the service.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.progressIndicator.start();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            // A service with no tracks takes this playlist and the screen's autoplay setting.
            if (playlist1 == null || playlist1.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122829.autoPlayEnabled);
            } else
            if (activity.playlist.isSamePlaylist(playlist1)) {
                // Adopting the service's object means later edits through either side touch the
                // same Playlist instance.
                activity.playlist = playlist1;
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122829.autoPlayEnabled);
                // The adapter is pointed at that same object, so the list shows the service's copy
                // rather than the one it was built with.
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist1);
            }
            // The list is set up again only after the playlists are reconciled.
            if (activity.needsSync) {
                activity.restoreListState(activity.getListView());
            }
        }
        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // audioService stays set, so audioService != null checks still pass after a disconnect.
        activity.serviceBound = false;
    }
}
