/*
 * Failure path for loading track info: it takes down dialog 3 and shows a long toast with the
 * unable_to_get_track_info string. Unlike the success and fallback presenters, it leaves
 * trackInfoLoader and pendingTrackItem unchanged.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/** Reports track-info retrieval failure on the UI thread. */
final class Audio122831TrackInfoErrorRunnable implements Runnable {

  /** Player activity that shows failure feedback and removes the loading dialog. */
  final Audio122831 player;

  /** Creates UI error presenter for `audioPlayer`. */
  Audio122831TrackInfoErrorRunnable(Audio122831 audioPlayer) {

    this.player = audioPlayer;

  }

  /**
   * Must run on the UI thread, because both removeDialog and Toast.show need the main looper.
   */
  public final void run() {

    this.player.removeDialog(3);
    Toast.makeText(
        this.player,
        R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG)
        .show();

  }

}
