package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the playback service. The service's playlist wins when it is non-empty
 * and differs. When it is empty or null, the activity's own playlist is pushed to the service
 * instead.
 */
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

    // The cast assumes a ServiceBinder. Any other IBinder throws ClassCastException.
    final ServiceBinder binder = ( ServiceBinder ) service;

    activity.audioService = ( AudioService ) binder.getService();
    activity.serviceConnected = true;

    activity.updateSeekBar();
    Audio122790.refreshState();

    // A paused player is resumed as soon as the binding is made.
    if ( activity.audioService.getPlayerState() == PlayerState.Paused ) {
      Audio122790.resumePlayback( activity );
    }

    if ( activity.playlist != null && activity.audioService != null ) {
      final Playlist playlist = activity.audioService.getPlaylist();

      if ( playlist != null && playlist.size() != 0 ) {
        if ( activity.playlist.differsFrom( playlist ) ) {
          activity.playlist = playlist;
          activity.audioService.prepare();
          activity.audioService.register( Audio122790.refreshControls() );
          Audio122790.refreshControls();

          final PlaylistAdapter listAdapter = ( PlaylistAdapter ) activity.getListAdapter();

          if ( listAdapter != null ) {
            listAdapter.setPlaylist( playlist );
          }
        }
      }
      else {
        activity.audioService.setPlaylist( activity.playlist );
        activity.audioService.prepare();
        activity.audioService.register( Audio122790.refreshControls() );
      }

      Audio122790.refreshControls();

      // The saved position and view are restored only on the first load.
      if ( activity.firstLoad ) {
        Audio122790.restoreLastPosition( activity );
        Audio122790.restoreView( activity );
      }
    }

    Audio122790.updateAfterConnect( activity );
  }

  @Override
  public final void onServiceDisconnected( final ComponentName className ) {
    // Only the flag is cleared, and audioService keeps its last reference.
    activity.serviceConnected = false;
  }
}
