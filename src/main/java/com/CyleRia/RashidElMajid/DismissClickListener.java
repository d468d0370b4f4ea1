/*
 * Any button on the track-info dialog clears showingTrackInfo; which button was pressed is
 * ignored.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener 
{
    DismissClickListener(Audio122826 activity)
    {
        this.activity = activity;
    }
    
    final Audio122826 activity;

    @Override
    public void onClick(DialogInterface d, int which) 
    {
        activity.showingTrackInfo = false; 
    } 
}
