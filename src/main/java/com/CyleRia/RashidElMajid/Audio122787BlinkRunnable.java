/*
 * Blinks the activity's current-time view, with the blink state kept in the activity's
 * mBlinkVisible field so it persists between runs.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Alternates mTimeCurrentView between visible and invisible on each run.
 */
final class Audio122787BlinkRunnable implements Runnable {

    /**
     * Final, so the runnable always acts on the activity it was built for.
     */
    final Audio122787 activity;
    Audio122787BlinkRunnable(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {

        // With no view, the flag is left unchanged.
        if (activity.mTimeCurrentView != null) {

            if (activity.mBlinkVisible) {
                activity.mTimeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.mTimeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after use, so runs alternate: true shows the view, false hides it.
            activity.mBlinkVisible = !activity.mBlinkVisible;
        }
    }
}
