/*
 * Scrolls the given ScrollView to x 0 and the vertical offset in the activity's trackInfoScrollY,
 * which is read when run executes rather than when the runnable is built.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToLastRunnable implements Runnable {
    final Audio122784 activity;
    final ScrollView scrollView;

    ScrollToLastRunnable(Audio122784 audio122784, ScrollView scrollView) {
        this.activity = audio122784;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
