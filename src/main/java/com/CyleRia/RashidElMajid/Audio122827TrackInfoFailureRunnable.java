/*
 * Runnable that reports a failed track-info fetch for an Audio122827 activity. It removes dialog
 * and shows a toast, both UI calls, so it is meant to run on the activity's main thread.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class Audio122827TrackInfoFailureRunnable implements Runnable 
{ 
    Audio122827TrackInfoFailureRunnable(Audio122827 activity) 
    { 
        this.activity = activity;
    } 
    
    final Audio122827 activity; 
    
    /**
     * Closes dialog 3 and shows a long toast that the track info could not be fetched.
     */
    @Override
    public void run() 
    { 
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show(); 
    } 
}
