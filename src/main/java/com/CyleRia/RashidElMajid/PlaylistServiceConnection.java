package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio122791 to the playback service. A non-empty service playlist that is the same
 * playlist replaces the activity's instance. Otherwise the activity's playlist is pushed to the service.
 */
final class PlaylistServiceConnection
  implements ServiceConnection {

  final Audio122791 activity;

  PlaylistServiceConnection( final Audio122791 load ) {
    this.activity = load;
  }

  @Override
  public final void onServiceConnected(
    final ComponentName name,
    final IBinder service ) {

    // The cast assumes a ServiceBinder. Any other IBinder throws ClassCastException.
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
        if ( activity.playlist.isSamePlaylist( playlist ) ) {
          activity.playlist = playlist;
          activity.audioService.notifyPlaylistChanged();
          activity.audioService.setAutoPlay( Audio122791.autoPlayEnabled );

          final PlaylistAdapter listAdapter = ( PlaylistAdapter ) activity.getListAdapter();

          if ( listAdapter != null ) {
            listAdapter.setPlaylist( playlist );
          }
        }
      }
      else {
        activity.audioService.setPlaylist( activity.playlist );
        activity.audioService.notifyPlaylistChanged();
        activity.audioService.setAutoPlay( Audio122791.autoPlayEnabled );
      }

      // The list is refreshed (and the first-load autoplay checked) only on the first load.
      if ( activity.firstLoad ) {
        activity.updateListAdapter( activity.getListView() );
      }
    }

    activity.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name ) {
    // Only the flag is cleared, and audioService keeps its last reference.
    activity.serviceConnected = false;
  }
}
