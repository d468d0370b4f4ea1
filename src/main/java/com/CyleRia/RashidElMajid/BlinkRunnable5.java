package com.CyleRia.RashidElMajid;

import android.view.View;

/**
 * Alternates timeCurrent between visible and invisible on each run.
 */
final class BlinkRunnable5 implements Runnable {

    final Audio122787 activity;
    BlinkRunnable5(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {

        if (activity.timeCurrent != null) {

            if (activity.loadingInfo) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The flag flips after use, so runs alternate: true shows the view, false hides it.
            activity.loadingInfo = !activity.loadingInfo ? true : false;
        }
    }
}
