/*
 * Restores the track-info scroll view to the vertical offset saved in the activity's
 * trackInfoScrollY, which the track-info runnable resets to 0 for new content.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122785ScrollToLastRunnable implements Runnable {
    final Audio122785 activity;
    final ScrollView scrollView;

    Audio122785ScrollToLastRunnable(Audio122785 audio122785, ScrollView scrollView) {
        this.activity = audio122785;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset. The horizontal offset is always reset to 0.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
