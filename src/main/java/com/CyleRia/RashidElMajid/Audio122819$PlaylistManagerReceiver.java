/*
 * Installs playlists produced by Audio122819_PlaylistManager into the list activity. LOADED and
 * EXPANDED both take the playlist from the manager's static holder and impose the saved shuffle
 * and repeat modes. They pass it to the service, rebuild the adapter and indicators, and replace
 * the service's playlist when the service had none or the same one. NOT_LOADED falls back to
 * expanding from resources, ERROR with ERROR_EXPANDING ends the refresh spinner, and SAVED does
 * nothing.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122819$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Given in the constructor; each onStart registers a new receiver.
     */
    final Audio122819 activity;

    public Audio122819$PlaylistManagerReceiver(Audio122819 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if ("com.CyleRia.RashidElMajid.Audio122819.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s)) {
            // Computed before listPlaylist is replaced, so it compares the service's playlist with
            // the old list playlist.
            boolean replacePlaylist = activity.audioService != null
                                && (activity.audioService.getPlaylist() == null
                                || activity.audioService.getPlaylist().isSamePlaylist(activity.listPlaylist));
            // Modes saved in preferences override those stored in the loaded playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // Null leaves the screen on its old playlist and skips every step below.
            Playlist newPlaylist = Audio122819_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // Replaced before syncServicePlaylist, which compares the service's playlist with
                // this field.
                activity.listPlaylist = newPlaylist;
                activity.listPlaylist.setRepeatMode(repeatMode);
                activity.listPlaylist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.listPlaylist);
                // For the first playlist this creates the adapter. After a fresh launch with the
                // service bound, it may also auto-play track 0.
                activity.setupListAdapter(activity.getListView());
                // The indicators read the modes back from preferences, the same values just
                // applied to the playlist.
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The freshly loaded playlist is written back through the manager.
                activity.savePlaylist();
                // replacePlaylist can only be true if audioService was non-null when it was
                // computed.
                if (replacePlaylist) {
                    activity.audioService.setPlaylist(activity.listPlaylist);
                    activity.audioService.notifyPlaylistChanged();
                }
                // Runs after the swap, so isPlayingPlaylist compares the service against the new
                // list.
                activity.updateSeekBar();
                // A paused service on this playlist restarts the spinner, as the Paused state does
                // in the service receiver.
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.spinner != null) {
                        activity.spinner.start();
                    }
                }
            }
        }
        else {
            // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
            if ("com.CyleRia.RashidElMajid.Audio122819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s)) {
                activity.expandPlaylist();
                return;
            }
            if ("com.CyleRia.RashidElMajid.Audio122819.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s)) {
                // Same installation steps as PLAYLIST_LOADED, but without savePlaylist and without
                // the seek bar and spinner refresh. No save is needed because the expand request
                // already asked the manager to save afterwards.
                boolean replacePlaylist = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.listPlaylist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                Playlist newPlaylist = Audio122819_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.listPlaylist = newPlaylist;
                    activity.listPlaylist.setRepeatMode(repeatMode);
                    activity.listPlaylist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.listPlaylist);
                    activity.setupListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (replacePlaylist) {
                        activity.audioService.setPlaylist(activity.listPlaylist);
                        activity.audioService.notifyPlaylistChanged();
                    }

                }
                // Hidden even when the manager returned no playlist.
                activity.hideRefreshProgress();
            }
            else if (!"com.CyleRia.RashidElMajid.Audio122819.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)) {
                if ("com.CyleRia.RashidElMajid.Audio122819.PlaylistManager.broadcast.ERROR".equals(s)) {
                    String playlistStatusString = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
                    if (playlistStatusString != null) {
                        // valueOf throws on an unknown status name; only ERROR_EXPANDING hides the
                        // refresh spinner.
                        PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusString);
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
    }
}
