package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Manages binding to the audio service and synchronizes playback state.
 * Connects playlist UI with the playback service, restores selection state,
 * and updates playback controls when the service connects.
 */
final class PlayerConnection implements ServiceConnection {
    final Audio122781 activity;

    PlayerConnection(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The binder must be a ServiceBinder holding an AudioService; any other binder throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startTimeBlink();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            boolean hasServicePlaylist = servicePlaylist != null && servicePlaylist.size() != 0;

            // An empty service playlist is replaced with this activity's playlist and the autoplay
            // setting is applied. The same playlist is adopted; another one is left alone.
            if (!hasServicePlaylist) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122781.autoPlayEnabled);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122781.autoPlayEnabled);
                PlaylistAdapter adapter =
                        (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Saved selection and scroll position are restored only after the playlist has been
            // aligned.
            if (activity.restoreSelection) {
                activity.restorePlaylistAdapter(activity.getListView());
            }
        }

        // Controls are updated even when the activity has no playlist.
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its old reference.
        activity.serviceBound = false;
    }
}
