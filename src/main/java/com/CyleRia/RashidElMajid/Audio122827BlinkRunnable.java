/*
 * Runnable that, each time it runs, sets an Audio122827 activity's current-time view to visible or
 * invisible from blinkOn and then flips blinkOn. When it is run over and over, the time blinks.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122827BlinkRunnable implements Runnable 
{
    Audio122827BlinkRunnable(Audio122827 activity)
    {
        this.activity = activity;
    }    
    
    final Audio122827 activity;
    
    @Override
    public void run() 
    {
        // Nothing happens while the time view is null, and blinkOn then stays as it is.
        if (activity.currentTimeView != null)
        {
            // Each run flips visibility once: shown when blinkOn was true, hidden otherwise.
            if (activity.blinkOn) activity.currentTimeView.setVisibility(View.VISIBLE); 
            else activity.currentTimeView.setVisibility(View.INVISIBLE);
               
            // The flip comes after the change, so blinkOn always holds the state that the next run
            // will apply.
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
