/*
 * Scrolls the given ScrollView back to the vertical offset saved on the activity.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable { 
    ScrollToRunnable(Audio122826 activity, ScrollView scrollView) { 
        this.activity = activity;
        this.scrollView = scrollView; 
    } 
    
    final Audio122826 activity;
    
    final ScrollView scrollView;

    @Override
    public void run() { 
        // scrollY is read when the runnable runs, not when it is built, so later changes are used;
        // x is always 0.
        scrollView.scrollTo(0,  activity.scrollY); 
    } 
}
