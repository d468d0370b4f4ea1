/*
 * Toggles the activity's current-time label once per run, so repeated posting makes it blink. It
 * reads the activity's shared blinkVisible field and then inverts it.
 */
package com.CyleRia.RashidElMajid;

final class Audio122784BlinkRunnable implements Runnable {
    final Audio122784 activity;

    Audio122784BlinkRunnable(Audio122784 audio122784) {
        this.activity = audio122784;
    }

    @Override
    public void run() {
        // Each run flips the label between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps its
        // layout space, so nothing shifts. blinkVisible holds the blink phase.
        if (this.activity.timeCurrent != null) {
            // This is reached only when the label exists, so while timeCurrent is null
            // blinkVisible keeps its phase.
            if (this.activity.blinkVisible) {
                this.activity.timeCurrent.setVisibility(0);
            } else {
                this.activity.timeCurrent.setVisibility(4);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
