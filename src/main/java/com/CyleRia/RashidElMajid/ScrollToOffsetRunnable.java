/*
 * Restores the track-info scroll position by scrolling the given ScrollView vertically to the
 * activity's saved trackInfoScrollY offset, with the horizontal offset kept at zero.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Audio122781 activity;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Audio122781 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
