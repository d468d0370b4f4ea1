/*
 * Cancel listener that clears an Audio122827 activity's showingTrackInfo when the info dialog is
 * cancelled, so the flag matches what is on screen.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122827DismissCancelListener implements DialogInterface.OnCancelListener 
{
    /**
     * Only the activity is kept; the dialog passed to onCancel is not used.
     */
    Audio122827DismissCancelListener(Audio122827 activity)
    {
        this.activity = activity;
    }
    
    final Audio122827 activity;

    /**
     * Cancelling the dialog keeps showingTrackInfo false once it is gone.
     */
    @Override
    public void onCancel(DialogInterface dialog) 
    {
       activity.showingTrackInfo = false;
    }
}
