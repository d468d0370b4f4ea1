/*
 * Runnable that toggles an Audio122781 activity's current time label each time it runs, and does
 * nothing while currentTimeView is null.
 */
package com.CyleRia.RashidElMajid;

final class Audio122781BlinkRunnable implements Runnable {
    final Audio122781 activity;

    Audio122781BlinkRunnable(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // Each run flips blinkVisible, so repeated posts alternate the label between VISIBLE
            // (0) and INVISIBLE (4).
            if (activity.blinkVisible) {
                // The flag is read before it flips, so a run with blinkVisible true shows the
                // label and leaves the flag false.
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
