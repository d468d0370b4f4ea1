/*
 * Flips the player's current-time label between visible and invisible, one step per run, using the
 * activity's dialogShown field as the toggle state. The caller has to post it repeatedly to get a
 * visible blink.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/** Blinks the current-time label by toggling its visibility on each run. */
final class Audio122831BlinkRunnable implements Runnable {

  /** Player activity whose current-time label is animated. */
  final Audio122831 player;

  /** Creates blinker bound to `audioPlayer`. */
  Audio122831BlinkRunnable(Audio122831 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void run() {

    // With no label there is nothing to toggle, so the run returns early and dialogShown is not
    // flipped.
    if (this.player.timeCurrent == null) {

      return;

    }

    // Visibility follows the flag's value before the flip, so each run alternates the label. The
    // runnable does not reschedule itself.
    if (this.player.dialogShown != false) {

      this.player.timeCurrent.setVisibility(View.VISIBLE);

    }
    else {

      this.player.timeCurrent.setVisibility(View.INVISIBLE);

    }

    this.player.dialogShown = this.player.dialogShown == false;

  }

}
