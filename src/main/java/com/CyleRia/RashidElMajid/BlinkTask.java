package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible. blinkVisible holds the next
 * state, so repeated runs make the time blink.
 */
final class BlinkTask implements Runnable {
    final Audio122789 activity;

    BlinkTask(final Audio122789 audio122789) {
        this.activity = audio122789;
    }

    @Override
    public final void run() {
        // Nothing toggles while the view is absent.
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
