package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Makes timeCurrentView alternate between visible and invisible, using blinkVisible as the blink
 * phase.
 */
final class Audio122817BlinkRunnable implements Runnable {
    final Audio122817 activity;

    Audio122817BlinkRunnable(Audio122817 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // Each run flips blinkVisible, so successive runs alternate.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
