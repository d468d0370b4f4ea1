/*
 * Runnable that reads trackInfoScrollY when it runs, not when it is built, so whatever offset is
 * current at that moment is applied.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Scrolls the track info view back to the saved trackInfoScrollY.
 */
final class Audio122817ScrollRunnable implements Runnable {
    final Audio122817 audio;
    final ScrollView scrollView;

    Audio122817ScrollRunnable(Audio122817 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
