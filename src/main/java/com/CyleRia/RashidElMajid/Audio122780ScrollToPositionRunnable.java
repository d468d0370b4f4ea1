/*
 * Runnable that scrolls a ScrollView to the activity's trackInfoScrollY, reading the field when it
 * runs rather than when it is built.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Restores the saved trackInfoScrollY offset; the horizontal position is always reset to 0.
 */
final class Audio122780ScrollToPositionRunnable implements Runnable {
    final Audio122780 activity;
    final ScrollView scrollView;

    Audio122780ScrollToPositionRunnable(Audio122780 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
