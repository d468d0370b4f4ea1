/*
 * Scrolls the given scroll view to the activity's scrollY when run; the view is fixed at
 * construction.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122828ScrollToPositionRunnable implements Runnable {

    final Audio122828 activity;
    final ScrollView scrollView;

    Audio122828ScrollToPositionRunnable(Audio122828 audio, ScrollView scrollview) {
        activity = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        // scrollY is read when this runs, not when it is posted. X is always 0.
        scrollView.scrollTo(0, activity.scrollY);
    }
}
