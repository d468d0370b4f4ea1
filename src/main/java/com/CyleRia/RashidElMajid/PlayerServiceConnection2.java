package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds player UI, playlist state, seek UI, and restoration behavior to playback service lifetime. */
final class PlayerServiceConnection2 implements ServiceConnection {

  /** Player activity owning the service reference and UI callbacks. */
  final Audio122831 player;

  /** Creates service-connection adapter for `audioPlayer`. */
  PlayerServiceConnection2(Audio122831 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void onServiceDisconnected(ComponentName name) {

    // Only the flag is cleared; audioService keeps its last reference.
    this.player.serviceConnected = false;

  }

  public final void onServiceConnected(
      ComponentName name,
      IBinder binder) {

    // The binder must be a ServiceBinder, or the cast throws ClassCastException.
    this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
    this.player.serviceConnected = true;
    this.player.updateSeekBar();
    Audio122831.refreshPlayerViews();

    if (this.player.audioService.getState()
        == PlayerState.Paused) {

      Audio122831.handlePausedState(this.player);

    }

    // With no local playlist there is nothing to hand over, but onPlayerReady is still called.
    if ((this.player.playlist == null)
        || (this.player.audioService == null)) {

      Audio122831.onPlayerReady(this.player);
      return;

    }

    Playlist servicePlaylist = this.player.audioService.getPlaylist();

    // An empty service takes the activity's playlist. A service that already holds tracks replaces
    // the local playlist when shouldSyncWith allows it, and the adapter is then updated.
    if ((servicePlaylist == null)
        || (servicePlaylist.size() == 0)) {

      this.player.audioService.setPlaylist(this.player.playlist);
      this.player.audioService.preparePlaylist();
      this.player.audioService.restorePosition(
          Audio122831.getSavedPosition());

    }
    else if (this.player.playlist.shouldSyncWith(servicePlaylist) != false) {

      this.player.playlist = servicePlaylist;
      this.player.audioService.preparePlaylist();
      this.player.audioService.restorePosition(
          Audio122831.getSavedPosition());
      Audio122831.getSavedPosition();
      PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.player.getListAdapter();

      if (playlistAdapter != null) {

        playlistAdapter.updatePlaylist(servicePlaylist);

      }

    }

    Audio122831.getSavedPosition();

    // Startup state and scroll are applied only on first launch, and before onPlayerReady.
    if (this.player.firstLaunch != false) {

      Audio122831.applyStartupState(this.player);
      Audio122831.applyStartupScroll(this.player);

    }

    Audio122831.onPlayerReady(this.player);

  }

}
