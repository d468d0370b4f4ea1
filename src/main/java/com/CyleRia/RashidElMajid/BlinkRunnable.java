/*
 * Toggles the current-time view between visible and invisible on each run by flipping the
 * activity's shared pendingRefresh flag, so successive runs alternate; nothing happens while that
 * view is null.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio122780 audio;

    BlinkRunnable(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.pendingRefresh) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.pendingRefresh = !audio.pendingRefresh;
        }
    }
}
