/*
 * Blinks the current-time label of Audio122824 by switching the view between visible and invisible
 * on each run. pendingRestore holds the phase between runs.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/** Toggles the visibility of the time view so that it blinks */
final class Audio122824BlinkRunnable implements Runnable {
    final Audio122824 activity;
    Audio122824BlinkRunnable(Audio122824 activity) { this.activity = activity; }
    @Override
    public final void run() {
        // A null view skips the run and leaves the flag as it was, so the blink resumes in the
        // same phase.
        if (activity.timeCurrentView != null) {
            // Visible when pendingRestore is true, hidden otherwise; the flag flips each run, and
            // nothing here reposts the runnable.
            if (activity.pendingRestore == true) activity.timeCurrentView.setVisibility(View.VISIBLE);
            else activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.pendingRestore = (activity.pendingRestore == true) ? false : true;
        }
    }
}
