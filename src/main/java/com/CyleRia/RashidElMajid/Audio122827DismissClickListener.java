/*
 * Click listener for the Audio122827 track-info dialog's button. It clears showingTrackInfo, so
 * the flag no longer says the dialog is open.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122827DismissClickListener implements DialogInterface.OnClickListener 
{
    /**
     * Only the activity is kept; the dialog and the button index are ignored.
     */
    Audio122827DismissClickListener(Audio122827 activity)
    {
        this.activity = activity;
    }
    
    final Audio122827 activity;

    /**
     * Any button clears showingTrackInfo; which button is not checked.
     */
    @Override
    public void onClick(DialogInterface d, int which) 
    {
        activity.showingTrackInfo = false;
    } 
}
