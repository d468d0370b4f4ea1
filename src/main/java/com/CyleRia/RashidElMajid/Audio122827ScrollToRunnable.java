/*
 * Runnable that scrolls one ScrollView to the activity's saved vertical offset; x is always 0.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122827ScrollToRunnable implements Runnable 
{ 
    /**
     * The view is captured at construction, but the offset is not; it is read from the activity
     * when run executes.
     */
    Audio122827ScrollToRunnable(Audio122827 activity, ScrollView scrollView) 
    { 
        this.activity = activity;
        this.scrollView = scrollView; 
    } 
    
    final Audio122827 activity;
    
    final ScrollView scrollView;

    @Override
    public void run() 
    { 
        // scrollY is read when this runs, not when it is posted, so the latest saved offset is
        // applied.
        scrollView.scrollTo(0,  activity.scrollY); 
    } 
}
