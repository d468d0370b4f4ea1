package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with the
 * service's.
 */
final class Audio122817PlaybackConnection implements ServiceConnection {
    final Audio122817 activity;

    Audio122817PlaybackConnection(Audio122817 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, otherwise this cast throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio122817.access$4000();

        // Handle pause state
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio122817.access$6800(activity);
        }

        // Handle playlist state restoration
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();

            // An empty service playlist is treated like none, so ours replaces it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has no playlist, give it ours
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.setCurrentIndex(Audio122817.access$4800());
            } else if (activity.playlist.isSameAs(servicePlaylist)) {
                // Service holds the same playlist, update our reference
                activity.playlist = servicePlaylist;
                activity.audioService.prepare();
                activity.audioService.setCurrentIndex(Audio122817.access$4800());
                Audio122817.access$4800();
                // The adapter gets the service's instance too, so the list and the service share
                // one object.
                PlaylistAdapter adapter = ((PlaylistAdapter) activity.getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // If the playlists differ, neither branch runs and the service keeps its own.
            Audio122817.access$4800();
            if (activity.initialLoadPending) {
                Audio122817.access$7600(activity);
                Audio122817.access$7700(activity);
            }
        }

        Audio122817.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still points at the last service.
        activity.serviceBound = false;
    }
}
