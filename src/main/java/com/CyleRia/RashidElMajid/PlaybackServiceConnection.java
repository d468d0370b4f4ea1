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
        Audio122780.refreshPlaybackState();
        // If the service is already paused on connect, the paused state is shown.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio122780.showPausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by ours. A different non-empty one wins
            // and replaces both ours and the adapter's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reloadPlaylist();
                // The stored play mode is applied again after each reload.
                audio.audioService.setPlayMode(Audio122780.getStoredPlayMode());
            } else if (audio.playlist.isDifferentFrom(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.reloadPlaylist();
                audio.audioService.setPlayMode(Audio122780.getStoredPlayMode());
                Audio122780.getStoredPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio122780.getStoredPlayMode();
            // List position and track info are restored only on the first load.
            if (audio.firstLoad) {
                Audio122780.restoreListPosition(audio);
                Audio122780.restoreTrackInfo(audio);
            }
        }
        // Runs even when no playlist is set.
        Audio122780.finishServiceSetup(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared here. audioService keeps its reference.
        audio.serviceBound = false;
    }
}
