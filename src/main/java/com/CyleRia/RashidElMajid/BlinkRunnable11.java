package com.CyleRia.RashidElMajid;

final class BlinkRunnable11 implements Runnable {

    final Audio122828 activity;

    BlinkRunnable11(Audio122828 audio) {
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
