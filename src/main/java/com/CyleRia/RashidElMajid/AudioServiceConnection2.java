/*
 * Binds the Audio122790 activity to the playback service. On connect it stores the service taken
 * from the binder, marks the activity connected, refreshes the seek bar and starts the time
 * blinker if playback is paused. It then reconciles playlists: a non-empty service playlist that
 * isSamePlaylist replaces the activity's copy and goes to the list adapter, while a null or empty
 * one is overwritten with the activity's playlist. Disconnecting only clears the connected flag.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
  implements ServiceConnection {

  final Audio122790 activity;

  AudioServiceConnection2( final Audio122790 activity ) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(
    final ComponentName className,
    final IBinder service ) {

    // The cast requires the binder to be a ServiceBinder; any other IBinder throws
    // ClassCastException here.
    final ServiceBinder binder = ( ServiceBinder ) service;

    activity.audioService = ( AudioService ) binder.getService();
    activity.serviceConnected = true;

    activity.updateSeekBar();

    // A paused player makes the current time blink as soon as the binding is made.
    if ( activity.audioService.getState() == PlayerState.Paused ) {
      activity.timeBlinker.start();
    }

    if ( activity.playlist != null && activity.audioService != null ) {
      final Playlist playlist = activity.audioService.getPlaylist();

      if ( playlist != null && playlist.size() != 0 ) {
        // A non-empty service playlist that is not the same is left untouched, and the activity
        // keeps its own.
        if ( activity.playlist.isSamePlaylist( playlist ) ) {
          activity.playlist = playlist;
          activity.audioService.notifyPlaylistChanged();

          final PlaylistAdapter listAdapter = ( PlaylistAdapter ) activity.getListAdapter();

          if ( listAdapter != null ) {
            listAdapter.setPlaylist( playlist );
          }
        }
      }
      else {
        activity.audioService.setPlaylist( activity.playlist );
        activity.audioService.notifyPlaylistChanged();
      }

      // The list is refreshed (and the first-load autoplay checked) only on the first load.
      if ( activity.firstLoad ) {
        activity.updateListAdapter( activity.getListView() );
      }
    }

    // Indicators are refreshed even when the activity has no playlist.
    activity.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected( final ComponentName className ) {
    activity.serviceConnected = false;
  }
}
