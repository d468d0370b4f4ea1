/*
 * Applies the playlist manager service's results to the Audio122827 screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the playlist from the static
 * Audio122827_PlaylistManager.getCurrentPlaylist slot, since the broadcast carries none. It then
 * gives that playlist the stored repeat and shuffle modes, hands it to the audio service and the
 * list, and refreshes the icons. PLAYLIST_NOT_LOADED starts an expansion, whose PLAYLIST_EXPANDED
 * or ERROR_EXPANDING result then hides the refresh spinner.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122827$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio122827 activity;

    public Audio122827$PlaylistManagerReceiver(final Audio122827 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Callers must pass a non-null name: Enum.valueOf throws NullPointerException for null, which
     * this catch does not cover, so onReceive checks the extra first.
     */
    private static PlaylistStatus parseStatus(final String name) {
        try {
            return PlaylistStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.Audio122827.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Must be computed before activity.playlist is replaced. The service counts as ours
            // when it has no playlist or holds the same playlist as the old one.
            boolean oldPlaylistWasOurs = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes come from shared preferences, so the user's current shuffle and repeat choice
            // overrides whatever the new playlist carries.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();
            final Playlist tempList = Audio122827_PlaylistManager.getCurrentPlaylist();
            if (tempList != null) {
                activity.playlist = tempList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Only the loaded path saves here; for the expanded path, expandPlaylist sends
                // SAVE_AFTER_EXPANDING with its request instead.
                activity.savePlaylist();
                if (oldPlaylistWasOurs) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.updateSeekBar();
                // updateSeekBar does not touch the blinker, so a service already paused on this
                // playlist needs it restarted here.
                if (activity.audioService != null && activity.isPlayingOurPlaylist() && activity.audioService.getState() == PlayerState.Paused && activity.timeBlinker != null) {
                    activity.timeBlinker.start();
                }
            }
        } else if ("com.CyleRia.RashidElMajid.Audio122827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to rebuilding the playlist from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.CyleRia.RashidElMajid.Audio122827.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean oldPlaylistWasOurs = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();
            final Playlist tempList = Audio122827_PlaylistManager.getCurrentPlaylist();
            if (tempList != null) {
                activity.playlist = tempList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (oldPlaylistWasOurs) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Hidden even when no playlist was available, so an expansion result always ends the
            // spinner.
            activity.hideRefreshSpinner();
        } else if ("com.CyleRia.RashidElMajid.Audio122827.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            ;
        } else if ("com.CyleRia.RashidElMajid.Audio122827.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stateName = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
            if (stateName != null) {
                final PlaylistStatus status = parseStatus(stateName);
                if (status != null) {
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshSpinner();
                            break;
                    }
                }
            }
        }
    }
}
