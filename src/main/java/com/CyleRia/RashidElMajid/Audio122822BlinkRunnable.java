/*
 * Runnable that sets the visibility of the activity's timeCurrentView from blinkOn on each run; it
 * never reposts itself, so the blink rate depends on whatever schedules it.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Makes the current-time view blink, one visibility change per run.
 */
final class Audio122822BlinkRunnable
implements Runnable {
   Audio122822BlinkRunnable(Audio122822 activity) {
      this.activity = activity;
   }

   public final void run() {
      if (this.activity.timeCurrentView != null) {
         // blinkOn is the visibility to apply on this run and is flipped afterwards. With no view,
         // nothing changes and the phase does not advance.
         if (this.activity.blinkOn) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // Example: with blinkOn true, this run shows the view and leaves blinkOn false, so the
         // next run hides it.
         this.activity.blinkOn = !this.activity.blinkOn;
      }

   }

   final Audio122822 activity;
}
