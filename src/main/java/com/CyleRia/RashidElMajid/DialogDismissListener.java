/*
 * Clears the activity's showingTrackInfo flag on any dialog button click, whichever button it was.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DialogDismissListener
  implements DialogInterface.OnClickListener {

  final Audio122790 activity;

  DialogDismissListener( final Audio122790 activity ) {
    this.activity = activity;
  }

  @Override
  public final void onClick( final DialogInterface dialog, final int which ) {
    activity.showingTrackInfo = false;
  }
}
