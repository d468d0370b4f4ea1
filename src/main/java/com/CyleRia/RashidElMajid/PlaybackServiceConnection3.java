package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service, then reconciles the activity's playlist with the
 * service's playlist.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {

    final Audio122787 activity;
    PlaybackServiceConnection3(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {

        // The binder is cast to ServiceBinder, so a service returning any other binder type throws
        // ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.updateSeekBar();
        activity.updatePlayerState();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.resumeFromPause();
        }

        if (activity.playlist != null && activity.audioService != null) {

            Playlist serviceList = activity.audioService.getPlaylist();

            // A missing or empty service playlist takes the activity's list. A non-empty one that
            // differs replaces the activity's list and the adapter's list.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setPlaybackFileName(activity.getPlaybackFileName());
            } else {
                if (activity.playlist.differsFrom(serviceList)) {
                    activity.playlist = serviceList;
                    activity.audioService.syncPlaylist();
                    activity.audioService.setPlaybackFileName(activity.getPlaybackFileName());
                    activity.getPlaybackFileName();

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            activity.getPlaybackFileName();

            // The list scrolls only after the playlists are reconciled, so it follows the list the
            // service holds.
            if (activity.scrollToCurrentTrack) {
                activity.refreshListState();
                activity.scrollListToCurrent();
            }
        }

        // Always runs last, even when the activity has no playlist.
        activity.finishServiceConnect();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared, and audioService keeps its last reference.
        activity.bound = false;
    }
}
