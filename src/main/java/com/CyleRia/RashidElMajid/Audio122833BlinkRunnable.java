/*
 * Flips the activity's current-time label between visible and invisible on each run, reading and
 * then flipping the activity's shared blinkVisible flag so that repeated runs alternate.
 */
package com.CyleRia.RashidElMajid;

/**
 * Each run toggles the current-time label once. INVISIBLE keeps the label's layout space, so
 * nothing shifts around it while it blinks.
 */
final class Audio122833BlinkRunnable implements Runnable {
    final Audio122833 activity;

    Audio122833BlinkRunnable(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void run() {
        // Without a label the flag is not flipped, so the blink phase is kept.
        if (this.activity.currentTimeView != null) {
            // The flag names the state to show now, and flipping it afterwards makes the next run
            // show the opposite.
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(0);
            }
            else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
