/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY. The value is read
 * when the runnable runs, not when it is built, so the latest saved offset is used.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the info view. The horizontal offset is always reset to 0.
 */
final class Audio122833ScrollRunnable implements Runnable {
    final Audio122833 activity;
    final ScrollView scrollView;

    Audio122833ScrollRunnable(final Audio122833 a, final ScrollView s) {
        super();
        this.activity = a;
        this.scrollView = s;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
