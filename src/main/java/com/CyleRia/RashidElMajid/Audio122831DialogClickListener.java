/*
 * Button listener for the track-info dialog that sets showingTrackInfo back to false. Together
 * with the cancel listener, it resets the flag on both button clicks and cancellation.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Clears the track-info visibility flag when a dialog button is clicked. */
final class Audio122831DialogClickListener implements DialogInterface.OnClickListener {

  /** Player activity whose track-info visibility flag is cleared. */
  final Audio122831 player;

  /** Creates dismissal listener for `audioPlayer`. */
  Audio122831DialogClickListener(Audio122831 audioPlayer) {

    this.player = audioPlayer;

  }

  /**
   * Any button resets the flag; which is ignored.
   */
  public final void onClick(DialogInterface dialog, int which) {

    this.player.showingTrackInfo = false;

  }

}
