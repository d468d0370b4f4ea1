/*
 * Each run applies the current blink phase to the activity's time view and then flips that phase,
 * so posting it repeatedly makes the view alternate between visible and invisible.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
    final Audio122812 activity;

    BlinkVisibilityRunnable(Audio122812 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no time view the phase is not flipped either, so blinking resumes from the same
        // phase once a view exists.
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipping after the visibility is applied makes the next run show the opposite state.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }

    }
}
