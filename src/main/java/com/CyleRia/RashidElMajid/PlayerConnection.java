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

        Audio122781.refreshPlayerViews();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio122781.handlePausedState(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            boolean hasServicePlaylist = servicePlaylist != null && servicePlaylist.size() != 0;

            // An empty service playlist is replaced with this activity's playlist and the playback
            // index is set from it.
            if (!hasServicePlaylist) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setPlaybackIndex(Audio122781.getPlaybackIndex());
            } else if (activity.playlist.isEquivalentTo(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.reloadPlaylist();
                activity.audioService.setPlaybackIndex(Audio122781.getPlaybackIndex());
                Audio122781.getPlaybackIndex();
                PlaylistAdapter adapter =
                        (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio122781.getPlaybackIndex();
            // Saved selection and scroll position are restored only after the playlist has been
            // aligned.
            if (activity.restoreSelection) {
                Audio122781.applyRestoredSelection(activity);
                Audio122781.restoreScrollPosition(activity);
            }
        }

        // Controls are updated even when the activity has no playlist.
        Audio122781.updateControls(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its old reference.
        activity.serviceBound = false;
    }
}
