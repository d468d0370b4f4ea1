/*
 * Reconciles the activity with the playback service once bound. It stores the service, marks it
 * bound, syncs the seek bar and blinks the progress if the service is paused. It then merges the
 * two playlists and refreshes the list on a first run. Mode icons are updated at the end of every
 * connect, and a disconnect only clears the bound flag.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service, then reconciles the activity's playlist with the
 * service's playlist.
 */
final class Audio122787PlaybackServiceConnection implements ServiceConnection {

    final Audio122787 activity;
    Audio122787PlaybackServiceConnection(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {

        // The binder is cast to ServiceBinder, so a service returning any other binder type throws
        // ClassCastException here.
        activity.mAudioService = (AudioService) ((ServiceBinder) service).getService();
        activity.mServiceBound = true;
        activity.updateSeekBar();

        if (activity.mAudioService.getState() == PlayerState.Paused) {
            activity.startProgressBlink();
        }

        if (activity.mPlaylist != null && activity.mAudioService != null) {

            Playlist serviceList = activity.mAudioService.getPlaylist();

            // A missing or empty service playlist takes the activity's list. A non-empty one that
            // is the same playlist replaces the activity's list and the adapter's list.
            if (serviceList == null || serviceList.size() == 0) {
                activity.mAudioService.setPlaylist(activity.mPlaylist);
                activity.mAudioService.notifyPlaylistChanged();
                // In both branches auto play follows the static Audio122787.autoPlayEnabled flag.
                activity.mAudioService.setAutoPlay(Audio122787.autoPlayEnabled);
            } else {
                // A non-empty service list for a different playlist is left alone, and the
                // activity keeps its own list.
                if (activity.mPlaylist.isSamePlaylist(serviceList)) {
                    // Both the activity and the service now hold the same list object, so a
                    // current index set through either side is seen by the other.
                    activity.mPlaylist = serviceList;
                    activity.mAudioService.notifyPlaylistChanged();
                    activity.mAudioService.setAutoPlay(Audio122787.autoPlayEnabled);

                    // The adapter is switched too, or its rows would keep drawing from the list
                    // object that was just replaced.
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            // The list is refreshed only after the playlists are reconciled, so it follows the list the
            // service holds.
            if (activity.mFirstRun) {
                activity.refreshList(activity.getListView());
            }
        }

        // Always runs last, even when the activity has no playlist.
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared, and mAudioService keeps its last reference.
        activity.mServiceBound = false;
    }
}
