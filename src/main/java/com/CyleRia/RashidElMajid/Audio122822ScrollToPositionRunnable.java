/*
 * Runnable that reads trackInfoScrollY when it runs, so a value saved after construction is still
 * the one applied.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track-info view. x is always 0.
 */
final class Audio122822ScrollToPositionRunnable
implements Runnable {
    Audio122822ScrollToPositionRunnable(Audio122822 audioFiles, ScrollView scrollView) {
        this.activity = audioFiles;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }

    final Audio122822 activity;
    /**
     * The target view is fixed at construction.
     */
    final ScrollView scrollView;
}
