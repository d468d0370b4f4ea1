/*
 * Cancel listener for the track-info loading dialog. It stops the in-flight loader, clears the
 * loader and the pending item, and removes dialog 3. The presenters null trackInfoLoader when they
 * run, so a cancel that arrives after loading has finished does nothing.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Cancels the track-information loader when its progress dialog is cancelled. */
final class Audio122831TaskCancelListener implements DialogInterface.OnCancelListener {

  /** Player activity owning the loader and loading dialog. */
  final Audio122831 player;

  /** Creates cancellation listener for `audioPlayer`. */
  Audio122831TaskCancelListener(Audio122831 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void onCancel(DialogInterface dialog) {

    // With no loader, the state and dialog 3 are left untouched.
    if (this.player.trackInfoLoader == null) {

      return;

    }

    // cancel(true) may interrupt the loader's thread. The pending item and the loader are cleared
    // afterwards so no request stays recorded.
    this.player.trackInfoLoader.cancel(true);
    this.player.pendingTrackItem = null;
    this.player.trackInfoLoader = null;
    // Removed after the loader is cancelled and cleared.
    this.player.removeDialog(3);

  }

}
