package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio122780 audio;

    PlaybackServiceConnection(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        // If the service is already paused on connect, the current time blinks.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.timeBlinker.start();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by ours. The same playlist, non-empty,
            // wins and replaces both ours and the adapter's; another playlist is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.notifyPlaylistChanged();
                // The autoplay setting is applied again after each reload.
                audio.audioService.setAutoPlay(Audio122780.autoPlayEnabled);
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.notifyPlaylistChanged();
                audio.audioService.setAutoPlay(Audio122780.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The list and its position are restored only on the first load.
            if (audio.firstLoad) {
                audio.restoreListState(audio.getListView());
            }
        }
        // Runs even when no playlist is set.
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared here. audioService keeps its reference.
        audio.serviceBound = false;
    }
}
