package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Reconciles Audio122788's playlist with the playback service through the activity's static
 * helpers.
 */
final class Audio122788PlaybackServiceConnection implements ServiceConnection {

    final Audio122788 activity;
    Audio122788PlaybackServiceConnection(Audio122788 _activity) {
        activity = _activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {

        // A binder that is not a ServiceBinder throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.updateSeekBar();
        Audio122788.updatePlayerState();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio122788.resumeFromPause(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {

            Playlist serviceList = activity.audioService.getPlaylist();

            // An empty or missing service list is filled from the activity. A differing non-empty
            // one replaces the activity's list and the adapter's list.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setPlaybackFileName(Audio122788.getPlaybackFileName());
            } else {
                if (activity.playlist.differsFrom(serviceList)) {
                    activity.playlist = serviceList;
                    activity.audioService.syncPlaylist();
                    activity.audioService.setPlaybackFileName(Audio122788.getPlaybackFileName());
                    Audio122788.getPlaybackFileName();

                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(serviceList);
                }
            }

            Audio122788.getPlaybackFileName();

            // Scrolling waits for reconciliation so the list position follows the service's list.
            if (activity.scrollToCurrentTrack) {
                Audio122788.refreshListState(activity);
                Audio122788.scrollListToCurrent(activity);
            }
        }

        // Always called last, even when the activity has no playlist.
        Audio122788.finishServiceConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared, and audioService keeps its last reference.
        activity.bound = false;
    }
}
