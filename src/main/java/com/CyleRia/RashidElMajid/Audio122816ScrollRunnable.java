/*
 * Scrolls the given ScrollView vertically to the activity's scrollY, read when the runnable runs
 * rather than when it is created, and keeps x at 0.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122816ScrollRunnable implements Runnable {

    final Audio122816 audio;
    final ScrollView scrollView;

    Audio122816ScrollRunnable(Audio122816 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
        @Override
        public final void run() {
            scrollView.scrollTo(0, audio.scrollY);
        }
}
