/*
 * Failure path of a track info lookup in Audio122790. Unlike the cancel listener, it leaves
 * loadTask and trackItem as they are.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class Audio122790TrackInfoErrorRunnable
  implements Runnable {

  final Audio122790 activity;

  Audio122790TrackInfoErrorRunnable( final Audio122790 activity ) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.removeDialog( 3 );
    Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
  }
}
