/*
 * Cancel hook for the track info lookup in Audio122790.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling the dialog interrupts the load task, clears track info and removes dialog 3.
 */
final class Audio122790CancelTaskListener
  implements DialogInterface.OnCancelListener {

  final Audio122790 activity;

  Audio122790CancelTaskListener( final Audio122790 activity ) {
    this.activity = activity;
  }

  @Override
  public final void onCancel( final DialogInterface dialog ) {
    // With no load task, cancelling changes nothing.
    if ( activity.loadTask != null ) {
      // cancel is called with true. trackItem and loadTask are then nulled, so the activity holds
      // no pending lookup and no item for it.
      activity.loadTask.cancel( true );
      activity.trackItem = null;
      activity.loadTask = null;
      activity.removeDialog( 3 );
    }
  }
}
