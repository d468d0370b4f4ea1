/*
 * Handles the progress seek bar. For user drags only, it seeks the bound playback service to the
 * thumb value and writes the formatted value to the current-time label. The raw bar value goes to
 * both seekTo and TimeFormatter.format, so the bar's range must be in the same unit as the service
 * position. Touch start and stop do nothing.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/** Updates service playback when the user scrubs the progress bar. */
final class Audio122832ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

  /** Player activity owning the seek bar and playback service. */
  final Audio122832 player;

  /** Creates listener for seek changes in `audioPlayer`. */
  Audio122832ProgressSeekListener(Audio122832 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void onStartTrackingTouch(SeekBar seekBar) {

    return;

  }

  public final void onProgressChanged(
      SeekBar progress,
      int value,
      boolean fromUser) {

    // setProgress calls made in code arrive with fromUser false and are ignored, so they never
    // feed back into seekTo.
    if ((fromUser == false)
        || (this.player.audioService == null)) {

      return;

    }

    // Seeks only while this playlist is the one playing. The time label follows the thumb either
    // way.
    if (this.player.isPlaylistPlaying() != false) {

      this.player.audioService.seekTo(value);

    }

    this.player.setCurrentTimeText(TimeFormatter.format(value));

  }

  public final void onStopTrackingTouch(SeekBar seekBar) {

    return;

  }

}
