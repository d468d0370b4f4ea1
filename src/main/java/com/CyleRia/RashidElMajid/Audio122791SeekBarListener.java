/*
 * Turns seek bar drags in Audio122791 into seekTo calls on audioService and time label updates.
 * Progress is passed straight through, so the bar's range and the service position share the same
 * units.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/**
 * Reacts only to user drags. The service seeks only while a playlist is playing, but the time
 * label always follows the thumb.
 */
final class Audio122791SeekBarListener
  implements SeekBar.OnSeekBarChangeListener {

  final Audio122791 activity;

  Audio122791SeekBarListener( final Audio122791 activity ) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(
    final SeekBar seek,
    final int progress,
    final boolean fromUser ) {

    // Progress set from code is ignored, so the updater's setProgress calls never cause a seek.
    if ( fromUser && activity.audioService != null ) {
      if ( activity.isPlayingPlaylist() ) {
        activity.audioService.seekTo( progress );
      }

      // This runs whenever a service is set, even when isPlayingPlaylist is false, so the label
      // tracks a drag that did not seek. Without a service nothing changes.
      activity.setCurrentTime( TimeFormatter.format( progress ) );
    }
  }

  @Override
  public final void onStartTrackingTouch( final SeekBar seek ) { }

  @Override
  public final void onStopTrackingTouch( final SeekBar seek ) { }
}
