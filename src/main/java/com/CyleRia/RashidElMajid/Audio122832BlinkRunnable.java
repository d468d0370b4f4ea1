/*
 * Flips the player's current-time label between visible and invisible, one step per run, using the
 * activity's pendingRefresh field as the toggle state. The caller has to post it repeatedly to get
 * a visible blink.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/** Blinks the current-time label by toggling its visibility on each run. */
final class Audio122832BlinkRunnable implements Runnable {

  /** Player activity whose current-time label is animated. */
  final Audio122832 player;

  /** Creates blinker bound to `audioPlayer`. */
  Audio122832BlinkRunnable(Audio122832 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void run() {

    // With no label there is nothing to toggle, so the run returns early and pendingRefresh is not
    // flipped.
    if (this.player.currentTimeView == null) {

      return;

    }

    // Visibility follows pendingRefresh's value before the flip, so each run alternates the label.
    // The runnable does not reschedule itself.
    if (this.player.pendingRefresh != false) {

      this.player.currentTimeView.setVisibility(View.VISIBLE);

    }
    else {

      this.player.currentTimeView.setVisibility(View.INVISIBLE);

    }

    this.player.pendingRefresh = this.player.pendingRefresh == false;

  }

}
