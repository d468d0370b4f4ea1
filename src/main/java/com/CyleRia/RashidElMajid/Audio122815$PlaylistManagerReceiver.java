/*
 * Installs the playlist manager's results in the activity. LOADED and EXPANDED both take the
 * manager's current playlist from its static slot, reapply the stored repeat and play-order
 * preferences, hand the list to the player service and rebuild the list view. LOADED also saves
 * the list and refreshes the seek bar. NOT_LOADED falls back to expanding the playlist from
 * resources, and an expansion error only hides the refresh progress. The playlist is taken from
 * Audio122815_PlaylistManager, not from the intent.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122815$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio122815 activity;
    public Audio122815$PlaylistManagerReceiver(Audio122815 audio) {
        super();
        activity = audio;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        final Audio122815 activity = this.activity;
        if ("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before activity.playlist is replaced, so it compares the service's list
            // with the old one. A service with no playlist counts as the same list; no service at
            // all gives false.
            boolean isSameList = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Read from preferences and set on the incoming playlist, so the user's choices
            // override whatever modes that list carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist playlist =
                    Audio122815_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                // Moves the service's current track and player state onto the new list when the
                // lists match, and hands the list to the service, before the adapter shows it.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // Writes the list back through the manager with the modes just applied.
                activity.savePlaylist();
                // isSameList is false without a service, so audioService is non-null inside this
                // block.
                if (isSameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.updateSeekBar();
                // A paused service playing this list starts the time blink, matching the
                // handling of the Paused broadcast.
                if ((activity.audioService != null) &&
                        activity.isPlayingPlaylist()  &&
                        (activity.audioService.getState() ==
                            PlayerState.Paused)) {
                    activity.startBlinking();
                }
            }
        }
        else if ("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing saved list triggers a fresh expansion; its outcome is handled in the
            // EXPANDED and ERROR branches here.
            activity.expandPlaylist();
        }
        else if ("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isSameList = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist playlist =
                    Audio122815_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                if (isSameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Runs whether or not the manager returned a playlist, so the progress indicator is
            // cleared either way.
            activity.hideExpandProgress();
        }
        else if ("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING gets a reaction; other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideExpandProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
