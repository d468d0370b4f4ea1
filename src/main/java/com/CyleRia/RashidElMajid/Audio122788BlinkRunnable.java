/*
 * Toggles the activity's current-time view on each run, alternating visible and invisible through
 * the shared blinkVisible flag; a null timeCurrent makes a run do nothing.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122788BlinkRunnable implements Runnable {

    final Audio122788 activity;
    Audio122788BlinkRunnable(Audio122788 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {

        if (activity.timeCurrent != null) {

            if (activity.blinkVisible) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // Flipped after applying, so the next run shows the opposite state.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
