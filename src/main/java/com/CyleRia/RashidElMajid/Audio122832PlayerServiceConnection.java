/*
 * Links the activity to the playback service. On connect it stores the service, refreshes the seek
 * bar, and starts blinking if playback is paused. It then reconciles the activity's playlist with
 * the service's and finally updates the mode indicators on every path. audioService is assigned
 * before anything reads it. Disconnect only clears serviceBound.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds player UI, playlist state, seek UI, and restoration behavior to playback service lifetime. */
final class Audio122832PlayerServiceConnection implements ServiceConnection {

  /** Player activity owning the service reference and UI callbacks. */
  final Audio122832 player;

  /** Creates service-connection adapter for `audioPlayer`. */
  Audio122832PlayerServiceConnection(Audio122832 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void onServiceDisconnected(ComponentName name) {

    // Only the flag is cleared; audioService keeps its last reference.
    this.player.serviceBound = false;

  }

  public final void onServiceConnected(
      ComponentName name,
      IBinder binder) {

    // The binder must be a ServiceBinder, or the cast throws ClassCastException.
    this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
    this.player.serviceBound = true;
    // Runs before the playlist hand-over, so the bar reflects whatever the service holds at bind
    // time.
    this.player.refreshSeekBar();

    if (this.player.audioService.getState()
        == PlayerState.Paused) {

      // Only the Paused state starts blinking; any other state leaves the label as it was.
      this.player.startBlinking();

    }

    // With no local playlist there is nothing to hand over, but the mode indicators are still
    // updated.
    if ((this.player.playlist == null)
        || (this.player.audioService == null)) {

      this.player.updateModeIndicators();
      return;

    }

    Playlist servicePlaylist = this.player.audioService.getPlaylist();

    // An empty service takes the activity's playlist. A service that already holds tracks replaces
    // the local playlist when it is the same playlist, and the adapter is then updated.
    if ((servicePlaylist == null)
        || (servicePlaylist.size() == 0)) {

      // Example: the service holds 0 tracks and the activity holds 5; the service receives the
      // activity's 5-track playlist and the activity's auto-play setting.
      this.player.audioService.setPlaylist(this.player.playlist);
      this.player.audioService.notifyPlaylistChanged();
      this.player.audioService.setAutoPlay(
          Audio122832.autoPlayEnabled);

    }
    else if (this.player.playlist.isSamePlaylist(servicePlaylist) != false) {

      // From here the activity, the service and the adapter all reference the service's playlist
      // object.
      this.player.playlist = servicePlaylist;
      this.player.audioService.notifyPlaylistChanged();
      this.player.audioService.setAutoPlay(
          Audio122832.autoPlayEnabled);
      PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.player.getListAdapter();

      if (playlistAdapter != null) {

        playlistAdapter.setPlaylist(servicePlaylist);

      }

    }

    // The list is bound again on a fresh start only (it may auto-play), before the indicators.
    if (this.player.freshStart != false) {

      this.player.bindListAdapter(this.player.getListView());

    }

    this.player.updateModeIndicators();

  }

}
