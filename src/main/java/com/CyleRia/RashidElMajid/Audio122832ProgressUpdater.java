/*
 * Self-rescheduling loop that copies the service's playback position into the seek bar and the
 * current-time label. While the service is playing, it posts itself again on the seek bar one
 * second later. It reposts player.positionUpdater rather than this, so that field must hold this
 * updater for the loop to continue. A missing service or seek bar ends the loop silently.
 */
package com.CyleRia.RashidElMajid;

/** Periodically mirrors service playback position into the seek bar and time label. */
final class Audio122832ProgressUpdater implements Runnable {

  /** Player activity owning the bound service and seek controls. */
  final Audio122832 player;

  /** Creates the progress updater bound to `audioPlayer`. */
  Audio122832ProgressUpdater(Audio122832 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void run() {

    if (this.player.audioService == null) {

      return;

    }

    // If the seek bar is not there (the activity is stopped), the loop stops without
    // rescheduling.
    if (this.player.seekBar == null) {

      return;

    }

    // Read once, so the bar and the label show the same value.
    int currentPosition = this.player.audioService.getPosition();

    // -1 means no position is known, so the label shows 0:00 instead of formatting -1.
    if (currentPosition != -1) {

      this.player.seekBar.setProgress(currentPosition);
      this.player.setCurrentTimeText(
          TimeFormatter.format(currentPosition));

    }
    else {

      this.player.seekBar.setProgress(currentPosition);
      this.player.setCurrentTimeText("0:00");

    }

    // Reschedules once a second only while playing. After playback stops, the loop ends until it
    // is posted again.
    if (this.player.audioService.isPlaying() != false) {

      // Posting through the seek bar runs the next tick on the UI thread, where the view updates
      // are allowed.
      this.player.seekBar.postDelayed(this.player.positionUpdater, 1000L);

    }

  }

}
