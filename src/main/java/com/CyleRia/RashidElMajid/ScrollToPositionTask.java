/*
 * Scrolls the given ScrollView to Audio122788's trackInfoScrollY with x fixed at 0. The value is
 * read at run time, so later changes to the field are honoured.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final ScrollView scrollView;
    final Audio122788 activity;

    ScrollToPositionTask(final Audio122788 audio122788, final ScrollView scrollView) {
        this.activity = audio122788;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
