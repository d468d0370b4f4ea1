/*
 * Handles binding of the playback service for the activity. On connect it stores the service,
 * refreshes the seek bar, starts the time blink if playback is paused, reconciles the activity's
 * playlist with the service's and rebuilds the options menu. On disconnect only serviceBound is
 * cleared, and audioService keeps its last reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122816PlaybackConnection implements ServiceConnection {
    final Audio122816 activity;

    Audio122816PlaybackConnection(Audio122816 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        // Runs after audioService is set, so the seek bar update can read the newly bound service.
        activity.updateSeekBar();

        // Handle pause state
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.blinkCurrentTime();
        }

        // Handle playlist state restoration
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();

            // Three cases apply. If the service holds no playlist or one of size 0, it takes ours.
            // If it holds the same playlist, we adopt its instance. If it holds a different one,
            // both sides are left as they are and no notify or auto play call is made.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has no playlist, give it ours
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                // Auto play is set from the static flag each time the service receives or keeps
                // our playlist.
                activity.audioService.setAutoPlay(Audio122816.autoPlayEnabled);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // Service holds the same playlist, update our reference
                activity.playlist = servicePlaylist;
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122816.autoPlayEnabled);
                PlaylistAdapter adapter = ((PlaylistAdapter) activity.getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // While the initial load is still pending, the list and mode indicators are redrawn
            // now that the service is available. The flag is not cleared here.
            if (activity.initialLoadPending) {
                activity.updateListView(activity.getListView());
                activity.updateModeIndicators();
            }
        }

        // The menu is rebuilt on every connect, whichever playlist case ran, including when the
        // activity has no playlist.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
