/*
 * Shows or hides the activity's blinkView according to blinkVisible, then flips the flag, so
 * successive runs alternate the view's visibility. When blinkView is null nothing happens, and the
 * flag keeps its value.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122816BlinkRunnable implements Runnable {
    final Audio122816 activity;

    Audio122816BlinkRunnable(Audio122816 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible)
                activity.blinkView.setVisibility(View.VISIBLE);
            else
                activity.blinkView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
