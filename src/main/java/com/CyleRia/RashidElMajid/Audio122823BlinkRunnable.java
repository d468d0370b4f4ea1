/*
 * Runnable that shows or hides currentTimeView from blinkVisible and then flips it; it never
 * reposts itself, so the blink rate is set by whatever schedules it.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Blinks the current-time view, one visibility change per run.
 */
final class Audio122823BlinkRunnable
implements Runnable {
   Audio122823BlinkRunnable(Audio122823 activity) {
      this.activity = activity;
   }

   public final void run() {
      if (this.activity.currentTimeView != null) {
         // blinkVisible serves here as the blink phase: it is applied, then flipped. With no
         // view, nothing changes.
         if (this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // Example: with blinkVisible false, this run hides the view and sets the flag true, so
         // the next run shows it.
         this.activity.blinkVisible = !this.activity.blinkVisible;
      }

   }

   final Audio122823 activity;
}
