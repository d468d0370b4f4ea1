package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Makes timeCurrentView alternate between visible and invisible, using dataLoaded as the blink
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
            if (activity.dataLoaded)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // Each run flips dataLoaded, so successive runs alternate.
            activity.dataLoaded = !activity.dataLoaded;
        }
    }
}
