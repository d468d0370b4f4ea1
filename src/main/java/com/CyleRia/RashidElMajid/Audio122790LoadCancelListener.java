/*
 * Cancel hook for Audio122790's info dialog; it removes no dialog and leaves any load task alone.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, so the info dialog counts as closed.
 */
final class Audio122790LoadCancelListener
  implements DialogInterface.OnCancelListener {

  final Audio122790 activity;

  Audio122790LoadCancelListener( final Audio122790 activity ) {
    this.activity = activity;
  }

  @Override
  public final void onCancel( final DialogInterface dialog ) {
    activity.showingTrackInfo = false;
  }
}
