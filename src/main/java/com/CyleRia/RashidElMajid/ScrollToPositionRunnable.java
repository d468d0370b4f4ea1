/*
 * Scrolls the given scroll view vertically to the activity's stored trackInfoScrollY, keeping x at
 * 0; a stored value of 0 returns to the top.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio122776 audio;
    final ScrollView view;

    ScrollToPositionRunnable(Audio122776 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
