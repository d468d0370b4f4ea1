/*
 * Reacts to the playlist manager service's broadcasts for the activity passed in. A loaded or
 * expanded playlist is read from Audio122831_PlaylistManager's static current playlist, given the
 * user's repeat and shuffle choices, handed to the audio service and shown in the list. A failed
 * load falls back to a fresh expansion. An expansion result, or an expansion error, clears the
 * refresh spinner that expandPlaylist shows.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio122831$PlaylistManagerReceiver extends BroadcastReceiver {
final Audio122831 activity;

public Audio122831$PlaylistManagerReceiver(Audio122831 activity) {
super();
this.activity = activity;
}

@Override
public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before activity.playlist is replaced: the service counts as using this screen's
        // list when it holds no list or the same one, and only then is the new list pushed to it
        // below.
        boolean playlistIsActive =
                activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        // Keep the user's repeat and shuffle choices on the loaded playlist
        RepeatMode repeatMode = activity.getRepeatMode();
        PlayOrder shuffleMode = activity.getShuffleMode();
        // The manager service leaves its result in this static slot; a null result leaves the
        // current list and screen untouched.
        Playlist newPlaylist = Audio122831_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            // syncServicePlaylist hands the new list to a bound service while keeping the
            // service's current track selected.
            activity.syncServicePlaylist(activity.playlist);
            ListView list = activity.getListView();
            activity.populateList(list);
            activity.updateShuffleIndicator(activity.getShuffleMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());

            // Only the load branch saves again; expansion requests already ask the manager to save
            // after expanding.
            activity.savePlaylist();

            if (playlistIsActive) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
            }

            activity.updateSeekBar();
            // A paused track keeps the time ticker running once the list has been rebuilt.
            if (activity.audioService != null && activity.isPlayingPlaylist()
                    && activity.audioService.getState() == PlayerState.Paused) {
                if (activity.timeDisplayTicker != null) {
                    activity.timeDisplayTicker.start();
                }
            }
        }
    } else if ("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
        // No usable saved copy, so the list is built afresh; expandPlaylist also shows the refresh
        // spinner.
        activity.expandPlaylist();
    } else if ("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean playlistIsActive =
                activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        // Keep the user's repeat and shuffle choices on the expanded playlist
        RepeatMode repeatMode = activity.getRepeatMode();
        PlayOrder shuffleMode = activity.getShuffleMode();
        Playlist newPlaylist = Audio122831_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            activity.syncServicePlaylist(activity.playlist);
            ListView list = activity.getListView();
            activity.populateList(list);
            activity.updateShuffleIndicator(activity.getShuffleMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());

            if (playlistIsActive) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
            }
        }
        // Runs whether or not a playlist came back, so the spinner started by expandPlaylist is
        // cleared either way.
        activity.hideRefreshProgress();
    } else if ("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.ERROR".equals(action)) {
        String playlistStatus =
                intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
        if (playlistStatus != null) {
            // The status extra must be the exact name of a PlaylistStatus constant or valueOf
            // throws; only ERROR_EXPANDING has an effect, hiding the spinner.
            PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
            switch (status) {
            case ERROR_EXPANDING:
                activity.hideRefreshProgress();
                break;
            default:
                break;
            }
        }
    }
}
}
