/*
 * Carries out one blink step for Audio122791 using the activity's own blinkVisible flag and
 * timeCurrentView. It never reposts itself, so repeated blinking depends on whoever schedules it.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Each run shows or hides the current-time view and flips the flag, so successive runs blink it.
 */
final class Audio122791BlinkRunnable
  implements Runnable {

  final Audio122791 activity;

  Audio122791BlinkRunnable( final Audio122791 activity ) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Nothing is toggled while the view is null.
    if ( activity.timeCurrentView != null ) {
      if ( activity.blinkVisible ) {
        activity.timeCurrentView.setVisibility( View.VISIBLE );
      }
      else {
        activity.timeCurrentView.setVisibility( View.INVISIBLE );
      }

      // The flag holds the visibility this run applies. Flipping it afterwards makes the next run
      // apply the opposite.
      activity.blinkVisible = !activity.blinkVisible;
    }
  }
}
