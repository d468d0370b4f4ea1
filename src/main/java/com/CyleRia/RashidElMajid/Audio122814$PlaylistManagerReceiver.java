/*
 * Reacts to the playlist manager's broadcasts. A loaded or expanded playlist becomes the
 * activity's playlist, a failed load starts an expansion, and an expansion error ends the refresh
 * spinner. Both the loaded and expanded paths take the manager's static current playlist, apply
 * the repeat mode and play order stored in preferences, align the service's playlist with it, and
 * redraw the list and mode icons. Only the loaded path also saves the playlist, refreshes the seek
 * bar and restores the paused blinking.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122814$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio122814 activity;

    public Audio122814$PlaylistManagerReceiver(Audio122814 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean servicePlayingThisPlaylist, reattach;
        RepeatMode repeatMode;
        PlayOrder playOrder;
        Playlist currentPlaylist;
        if ("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before activity.playlist is replaced. It is true when the service
            // has no playlist, or holds the same playlist as the one shown so far; in that case
            // the service is handed the new object below.
            servicePlayingThisPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            reattach = servicePlayingThisPlaylist;
            // The stored preferences win over whatever modes the loaded playlist carried, so the
            // user's last shuffle and repeat choices survive a reload.
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlaylistMode();
            currentPlaylist = Audio122814_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity as it was.
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIcons();
                activity.savePlaylist();
                if (reattach) {
                    // audioService is non-null here because reattach required it, and this points
                    // the service at the same object the list now shows.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist()) {
                        // A paused player gets its blinking time back after the reload.
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            activity.startTimeBlinking();
                        }
                    }
                }
            }
        } else if ("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the playlist is rebuilt from the bundled track
            // arrays.
            activity.expandPlaylist();
        } else if ("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            servicePlayingThisPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            reattach = servicePlayingThisPlaylist;
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlaylistMode();
            currentPlaylist = Audio122814_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIcons();
                if (reattach) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // This runs even when no playlist was produced, so the spinner started by
            // expandPlaylist is hidden either way.
            activity.hideRefreshProgress();
        } else if ("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do
        } else if ("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must name a PlaylistStatus constant, since valueOf throws
            // otherwise. Of the statuses, only ERROR_EXPANDING has an effect here.
            String status = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING: {
                    	activity.hideRefreshProgress();
                        break;
                    }
                }
            }
        }
    }
}
