/*
 * When the playback service connects, stores it and sets bound on the activity, refreshes the seek
 * bar, starts the progress blink if playback is paused, reconciles the activity's playlist with
 * the service's, and finally updates the mode icons. Reconciling happens only when the activity's
 * playlist is non-null, and the list refresh for scrollToCurrentTrack runs only inside that same
 * branch. Disconnecting only clears bound and keeps the audioService reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Reconciles Audio122788's playlist with the playback service.
 */
final class Audio122788PlaybackServiceConnection implements ServiceConnection {

    final Audio122788 activity;
    Audio122788PlaybackServiceConnection(Audio122788 _activity) {
        activity = _activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {

        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.updateSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startProgressBlink();
        }

        if (activity.playlist != null && activity.audioService != null) {

            Playlist serviceList = activity.audioService.getPlaylist();

            // An empty or missing service list is filled from the activity. A non-empty one of the
            // same playlist replaces the activity's list and the adapter's list.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setAutoPlay(Audio122788.autoPlayEnabled);
            } else {
                // A non-empty service list of a different playlist is left as it is: the activity
                // keeps its own list, and neither notifyPlaylistChanged nor setAutoPlay is called.
                if (activity.playlist.isSamePlaylist(serviceList)) {
                    activity.playlist = serviceList;
                    activity.audioService.notifyPlaylistChanged();
                    activity.audioService.setAutoPlay(Audio122788.autoPlayEnabled);

                    // The adapter is updated too, so the list view works on the service's list
                    // instance rather than the one the activity held before.
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(serviceList);
                }
            }


            if (activity.scrollToCurrentTrack) {
                activity.refreshList(activity.getListView());
            }
        }

        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.bound = false;
    }
}
