/*
 * Handles the playlist manager's broadcasts for the host activity: it installs a loaded or
 * expanded playlist and keeps the playback service pointed at it. For a new list it copies the
 * saved repeat and shuffle modes onto it, and when the service plays the same playlist it moves
 * the service's current track and player state over. It then redraws the list, the indicators and
 * the controls. A list that could not be loaded starts an expansion, and an expansion error only
 * stops the refresh spinner. Both list paths rewrite the host's playlist field and the service's
 * list.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122780$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio122780 host;

    public Audio122780$PlaylistManagerReceiver(Audio122780 activity) {
        host = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before host.playlist is replaced, so it compares the service's list with
            // the host's old list. It is true when the service holds no list or holds that same
            // playlist.
            boolean updateService = (host.audioService != null)
                    && ((host.audioService.getPlaylist() == null)
                    || host.audioService.getPlaylist().isSamePlaylist(host.playlist));

            // The modes come from the saved preferences rather than from the incoming list, so the
            // user's last choice survives a reload.
            RepeatMode repeatMode = host.getRepeatMode();
            PlayOrder shuffleMode = host.getShuffleMode();
            Playlist newPlaylist = Audio122780_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                host.playlist = newPlaylist;
                host.playlist.setRepeatMode(repeatMode);
                host.playlist.setPlayOrder(shuffleMode);

                // Carry the service's current track over into the new playlist.
                if ((host.audioService != null) && (newPlaylist != null)) {
                    Playlist serviceOrder = host.audioService.getPlaylist();
                    boolean applyToService = true;
                    if (serviceOrder != null) {
                        Playlist.prepareComparison();

                        // A service list equal to the new one needs no repositioning. A service
                        // playing a different playlist altogether is left untouched, including its
                        // list and state.
                        if (!serviceOrder.equals(host.playlist)) {
                            if (!serviceOrder.isSamePlaylist(newPlaylist)) {
                                applyToService = false;
                            } else {
                                // The service list's index is trusted only when the item there
                                // matches the service's current item. Otherwise the playing item
                                // is searched in the new list, first as an object and then by URI.
                                // For example, if index 3 points at another track and the playing
                                // URI sits at position 5 of the new list, the new list's index
                                // becomes 5.
                                int playingTrackIndex = serviceOrder.getCurrentIndex();
                                if ((playingTrackIndex == -1)
                                        || !AudioItem.isSameItem(serviceOrder
                                        .getItem(playingTrackIndex),
                                        host.audioService.getCurrentItem())) {
                                    AudioItem item = host.audioService
                                            .getCurrentItem();
                                    if (item != null) {
                                        playingTrackIndex = newPlaylist
                                                .indexOf(item);
                                        if (playingTrackIndex == -1) {
                                            playingTrackIndex = newPlaylist
                                                    .indexOfUri(item.getUri());
                                        }
                                    } else {
                                        playingTrackIndex = -1;
                                    }
                                }
                                // An index the new list rejects, such as -1 from a failed search,
                                // is not applied, and the new list keeps its own current index.
                                if (newPlaylist.isValidIndex(playingTrackIndex)) {
                                    newPlaylist
                                            .setCurrentIndex(playingTrackIndex);
                                }
                            }
                        }
                        // The new list takes over the service's player state before it replaces
                        // the service's list just below.
                        if (applyToService) {
                            newPlaylist.setPlayerState(host.audioService
                                    .getState());
                        }
                    }
                    if (applyToService) {
                        host.audioService
                                .setPlaylist(newPlaylist);
                        host.audioService.notifyPlaylistChanged();
                    }
                }

                // Attaches the new list to the adapter, creating the adapter if needed, and
                // restores the saved scroll position.
                host.restoreListState(host.getListView());

                host.updateShuffleIndicator(host.getShuffleMode());
                host.updateRepeatIndicator(host.getRepeatMode());
                // Only the loaded branch saves here. The expansion request already asks the
                // manager to save afterwards.
                host.savePlaylist();

                // This second push uses the flag taken from the old list. A service that held no
                // list, or the host's old list, gets the new one even when the block above left it
                // alone.
                if (updateService) {
                    host.audioService.setPlaylist(host.playlist);
                    host.audioService.notifyPlaylistChanged();
                }
                host.refreshSeekBar();
                // A paused track of this list makes the time text blink, as the playback receiver
                // does on a pause broadcast.
                if ((host.audioService != null) && host.isPlayingPlaylist()
                        && (host.audioService
                        .getState() == PlayerState.Paused)) {
                    if (host.timeBlinker != null) {
                        host.timeBlinker.start();
                    }
                }
            }
        } else if ("com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With no stored list to load, the list is rebuilt from the resource arrays.
            host.expandPlaylist();
        } else if ("com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            // Same steps as the loaded case, except that the list is not saved here and the seek
            // bar and blinker are not refreshed.
            boolean updateService = (host.audioService != null)
                    && ((host.audioService.getPlaylist() == null)
                    || host.audioService.getPlaylist().isSamePlaylist(host.playlist));

            RepeatMode repeatMode = host.getRepeatMode();
            PlayOrder shuffleMode = host.getShuffleMode();
            Playlist newPlaylist = Audio122780_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                host.playlist = newPlaylist;
                host.playlist.setRepeatMode(repeatMode);
                host.playlist.setPlayOrder(shuffleMode);

                // Carry the service's current track over into the new playlist.
                if ((host.audioService != null) && (newPlaylist != null)) {
                    Playlist serviceOrder = host.audioService.getPlaylist();
                    boolean applyToService = true;
                    if (serviceOrder != null) {
                        Playlist.prepareComparison();

                        if (!serviceOrder.equals(host.playlist)) {
                            if (!serviceOrder.isSamePlaylist(newPlaylist)) {
                                applyToService = false;
                            } else {
                                int playingTrackIndex = serviceOrder.getCurrentIndex();
                                if ((playingTrackIndex == -1)
                                        || !AudioItem.isSameItem(serviceOrder
                                        .getItem(playingTrackIndex),
                                        host.audioService.getCurrentItem())) {
                                    AudioItem item = host.audioService
                                            .getCurrentItem();
                                    if (item != null) {
                                        playingTrackIndex = newPlaylist
                                                .indexOf(item);
                                        if (playingTrackIndex == -1) {
                                            playingTrackIndex = newPlaylist
                                                    .indexOfUri(item.getUri());
                                        }
                                    } else {
                                        playingTrackIndex = -1;
                                    }
                                }
                                if (newPlaylist.isValidIndex(playingTrackIndex)) {
                                    newPlaylist
                                            .setCurrentIndex(playingTrackIndex);
                                }
                            }
                        }
                        if (applyToService) {
                            newPlaylist.setPlayerState(host.audioService
                                    .getState());
                        }
                    }
                    if (applyToService) {
                        host.audioService
                                .setPlaylist(newPlaylist);
                        host.audioService.notifyPlaylistChanged();
                    }
                }

                host.restoreListState(host.getListView());

                host.updateShuffleIndicator(host.getShuffleMode());
                host.updateRepeatIndicator(host.getRepeatMode());
                if (updateService) {
                    host.audioService.setPlaylist(host.playlist);
                    host.audioService.notifyPlaylistChanged();
                }
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist
            // always stops on this broadcast.
            host.hideRefreshing();
        } else if ("com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {

        } else if ("com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent
                    .getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for an unknown status name. Only an
                // expansion error stops the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        host.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
