package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio122791 to the playback service. A non-empty, differing service playlist replaces
 * the activity's. Otherwise the activity's playlist is pushed to the service.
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

    Audio122791.refreshState();

    // A paused player is resumed as soon as the binding is made.
    if ( activity.audioService.getPlayerState() == PlayerState.Paused ) {
      Audio122791.resumePlayback( activity );
    }

    if ( activity.playlist != null && activity.audioService != null ) {
      final Playlist playlist = activity.audioService.getPlaylist();

      if ( playlist != null && playlist.size() != 0 ) {
        if ( activity.playlist.differsFrom( playlist ) ) {
          activity.playlist = playlist;
          activity.audioService.prepare();
          activity.audioService.register( Audio122791.refreshControls() );
          Audio122791.refreshControls();

          final PlaylistAdapter listAdapter = ( PlaylistAdapter ) activity.getListAdapter();

          if ( listAdapter != null ) {
            listAdapter.setPlaylist( playlist );
          }
        }
      }
      else {
        activity.audioService.setPlaylist( activity.playlist );
        activity.audioService.prepare();
        activity.audioService.register( Audio122791.refreshControls() );
      }

      Audio122791.refreshControls();

      // The saved position and view are restored only on the first load.
      if ( activity.firstLoad ) {
        Audio122791.restoreLastPosition( activity );
        Audio122791.restoreView( activity );
      }
    }

    Audio122791.updateAfterConnect( activity );
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name ) {
    // Only the flag is cleared, and audioService keeps its last reference.
    activity.serviceConnected = false;
  }
}
