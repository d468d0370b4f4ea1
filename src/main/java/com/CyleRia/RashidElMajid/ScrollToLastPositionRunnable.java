/*
 * Scrolls the given ScrollView back to the owner's stored vertical offset, with the horizontal
 * offset fixed at 0.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToLastPositionRunnable implements Runnable {
    final Audio122812 owner;
    final ScrollView scrollView;

    ScrollToLastPositionRunnable(Audio122812 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when run() executes, not at construction, so a posted instance uses
        // the latest value.
        this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
