/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist, takes the stored shuffle and repeat modes, is synced to the audio
 * service and is shown in the list. A failed load triggers an expansion, and expansion results or
 * expansion errors hide the refresh spinner. The new playlist is read from the static
 * Audio122825_PlaylistManager.getCurrentPlaylist() rather than from the intent, so nothing changes
 * when that returns null.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122825$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio122825 activity;

    public Audio122825$PlaylistManagerReceiver(Audio122825 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Decides whether the rebuilt list is pushed to the service below. It ends false when no
        // service is bound, or when the service holds a playlist that isSamePlaylist rejects. It
        // stays true when the service holds no playlist at all. For example, a service playing
        // another list gives false, and a bound service with a null playlist gives true.
        boolean currentIsPlaylist = true;
        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                currentIsPlaylist = false;
            }
            // The modes are read from the stored preferences before the list is replaced, and then
            // applied to the new list, so a loaded file cannot change the user's shuffle and
            // repeat choice.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            Playlist currentPlaylist = Audio122825_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(shuffleMode);
                // Carries the service's current track and player state over to the new list before
                // the list view is refreshed with it.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // Only the loaded path saves here. The expanded path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends to the manager.
                this.activity.savePlaylist();
                // currentIsPlaylist is only true when audioService was non-null, so this
                // dereference is covered by the check above.
                if (currentIsPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                this.activity.updateSeekBar();
                // updateSeekBar does not start the blinking, so a paused track of this playlist
                // gets its blinking time label back here.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused && this.activity.timeBlinker != null) {
                    this.activity.timeBlinker.start();
                }
                return;
            }
            return;
        } else if ("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the manager reports that no playlist was loaded, the list is rebuilt from the
            // track resources. The result comes back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
            return;
        } else if ("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same as the loaded path, except that nothing is saved and the spinner is hidden even
            // when the manager has no current playlist.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                currentIsPlaylist = false;
            }
            RepeatMode repeatMode2 = this.activity.getRepeatMode();
            PlayOrder shuffleMode2 = this.activity.getShuffleMode();
            Playlist currentPlaylist2 = Audio122825_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist2 != null) {
                this.activity.playlist = currentPlaylist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlayOrder(shuffleMode2);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (currentIsPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }
            this.activity.hideProgress();
            return;
        } else if ("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // A finished save needs no change to the screen.
            return;
        } else {
            // A missing or unknown status name is ignored. Only ERROR_EXPANDING hides the spinner,
            // and other statuses leave it showing.
            if ("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringExtra = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    PlaylistStatus status;
                    try {
                        status = PlaylistStatus.valueOf(stringExtra);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    switch (status) {
                        case ERROR_EXPANDING:
                            this.activity.hideProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }
}
