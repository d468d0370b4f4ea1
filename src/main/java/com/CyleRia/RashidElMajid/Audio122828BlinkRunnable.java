/*
 * Each run applies the activity's blinkVisible flag to blinkView and then inverts it, so repeated
 * runs alternate the view between shown and hidden; with no view, the flag is left unchanged.
 */
package com.CyleRia.RashidElMajid;

final class Audio122828BlinkRunnable implements Runnable {

    /**
     * The activity whose blinkView and blinkVisible this runnable reads and writes.
     */
    final Audio122828 activity;

    Audio122828BlinkRunnable(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        // The flag flips after it is applied, and this never reposts itself.
        if (activity.blinkView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout space.
            if (activity.blinkVisible)
                activity.blinkView.setVisibility(0);
            else
                activity.blinkView.setVisibility(4);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
