/*
 * Cancelling the track-info dialog clears the activity's showingTrackInfo flag, so the activity no
 * longer treats that dialog as shown.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener 
{
    DismissCancelListener(Audio122826 activity)
    {
        this.activity = activity;
    }
    
    final Audio122826 activity;

    @Override
    public void onCancel(DialogInterface dialog) 
    {
       activity.showingTrackInfo = false; 
    }
}
