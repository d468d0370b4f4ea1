/*
 * Polls the activity's audioService for the playback position and writes it to seekBar and the
 * time text. It keeps running by reposting the activity's progressUpdater field onto the seek bar,
 * not by referencing itself.
 */
package com.CyleRia.RashidElMajid;

/**
 * Moves the seek bar and time label to the playback position. Reposts itself every 1000 ms while
 * the service is playing.
 */
final class Audio122791ProgressUpdater
  implements Runnable {

  final Audio122791 activity;

  Audio122791ProgressUpdater( final Audio122791 activity ) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if ( activity.audioService != null ) {
      if ( activity.seekBar != null ) {
        // Both the service and the seek bar must be present. If either is null, the run does
        // nothing, no repost happens and the loop stops.
        final int el = activity.audioService.getPosition();

        // A position of -1 is shown as 0:00 instead of being formatted.
        if ( el != -1 ) {
          activity.seekBar.setProgress(el);
          activity.setCurrentTime(TimeFormatter.format(el));
        }
        else {
          activity.seekBar.setProgress(el);
          activity.setCurrentTime("0:00");
        }

        if ( activity.audioService.isPlaying() ) {
          // Once playback stops, the loop ends until something posts it again.
          activity.seekBar.postDelayed(activity.progressUpdater, 1000);
        }
      }
    }
  }
}
