/*
 * Cancel listener for the track-info dialog. It sets the activity's showingTrackInfo to false, the
 * same reset the click listener does for button presses, so the flag raised before showDialog(2)
 * drops whichever way the dialog closes.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Clears the track-info visibility flag when the dialog is dismissed by cancellation. */
final class Audio122831DialogCancelListener implements DialogInterface.OnCancelListener {

  /** Player activity whose track-info visibility flag is cleared. */
  final Audio122831 player;

  /** Creates cancellation listener for `audioPlayer`. */
  Audio122831DialogCancelListener(Audio122831 audioPlayer) {

    this.player = audioPlayer;

  }

  /**
   * A cancel, from back or an outside touch, does not reach the click listener, so the flag must
   * be reset here too.
   */
  public final void onCancel(DialogInterface dialog) {

    this.player.showingTrackInfo = false;

  }

}
