package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Cancels the track-information loader when its progress dialog is cancelled. */
final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

  /** Player activity owning the loader and loading dialog. */
  final Audio122831 player;

  /** Creates cancellation listener for `audioPlayer`. */
  TaskCancelListener2(Audio122831 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void onCancel(DialogInterface dialog) {

    // With no loader, the fields and dialog 3 are left untouched.
    if (this.player.trackInfoLoader == null) {

      return;

    }

    // cancel(true) may interrupt the loader's thread. The fields are cleared afterwards so partial
    // results do not stay.
    this.player.trackInfoLoader.cancel(true);
    Audio122831.refreshTrackInfoViews(this.player);
    Audio122831.clearTrackInfoFields(this.player);
    this.player.removeDialog(3);

  }

}
