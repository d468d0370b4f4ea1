/*
 * Returns the track-info scroll view of Audio122824 to its saved vertical offset.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/** Scrolls the view back to the saved vertical position */
final class Audio122824ScrollToPositionRunnable implements Runnable {
    final Audio122824 audioActivity;
    final ScrollView scrollView;
    /**
     * Stores the activity and the view so the scroll can run after layout, once posted.
     */
    Audio122824ScrollToPositionRunnable(Audio122824 audioActivity, ScrollView scrollView) { this.audioActivity = audioActivity; this.scrollView = scrollView; }
    /**
     * Only the vertical offset is restored, and it is read when run, not when built.
     */
    @Override
    public final void run() { scrollView.scrollTo(0, audioActivity.trackInfoScrollY); }
}
