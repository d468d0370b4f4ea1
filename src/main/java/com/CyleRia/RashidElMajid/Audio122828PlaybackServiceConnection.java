/*
 * Links the activity to the playback service. On connect it stores the service, marks it bound,
 * refreshes the controls and resumes the blink indicator if playback is paused. It then reconciles
 * playlists: an empty service receives the activity's playlist, while a matching one replaces the
 * activity's copy so activity, adapter and service share one object. Finally it refreshes the list
 * when needsSync is set and rebuilds the options menu.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122828PlaybackServiceConnection implements ServiceConnection {

    final Audio122828 activity;

    Audio122828PlaybackServiceConnection(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast assumes an in-process ServiceBinder. This callback runs on the main thread.
        activity.audioService = (AudioService) ((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.refreshControls();
        // Replays a pause that happened before binding, so the UI matches the service.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.startBlinking();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            // A service with no tracks takes this playlist and the screen's autoplay setting.
            if (playlist1 == null || playlist1.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122828.autoPlayEnabled);
            } else
            if (activity.playlist.isSamePlaylist(playlist1)) {
                // Adopting the service's instance means later changes made by the service are seen
                // by the activity and its adapter.
                activity.playlist = playlist1;
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122828.autoPlayEnabled);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist1);
            }
            // The list and the mode indicators are refreshed only after the playlists are
            // reconciled.
            if (activity.needsSync) {
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
            }
        }
        // Runs on every connect, so menu items are rebuilt now that a service is bound.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // audioService stays set, so audioService != null checks still pass after a disconnect.
        activity.serviceBound = false;
    }
}
