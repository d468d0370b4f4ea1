/*
 * Scrolls the given ScrollView to the activity's saved vertical offset mTrackInfoScrollY with x at
 * 0; the offset is read when the runnable runs, not when it is built.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final Audio122787 activity;
    final ScrollView trackInfoScroll;

    ScrollRunnable(Audio122787 _activity, ScrollView scroll) {
        activity = _activity;
        trackInfoScroll = scroll;
    }

    @Override
    public final void run() {
        trackInfoScroll.scrollTo(0, activity.mTrackInfoScrollY);
    }
}
