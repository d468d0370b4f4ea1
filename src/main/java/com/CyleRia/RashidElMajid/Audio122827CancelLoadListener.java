/*
 * Cancel listener for an Audio122827 dialog that stops a track-info load still in progress and
 * forgets its state, so no result is applied after the user backs out.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122827CancelLoadListener implements DialogInterface.OnCancelListener 
{
    Audio122827CancelLoadListener(Audio122827 activity)
    {
        this.activity = activity;
    }
    
    final Audio122827 activity;

    @Override
    public void onCancel(DialogInterface dialog) 
    {
       // With no load task, nothing is done and dialog 3 stays as it is.
       if (activity.infoLoadTask != null) 
       {
           // cancel(true) may interrupt the running task; the info state and fields are cleared
           // before dialog 3 is removed.
           activity.infoLoadTask.cancel(true);
           activity.pendingTrack = null;
           // The field is nulled after cancel, so no later code can reach the cancelled task
           // through the activity.
           activity.infoLoadTask = null;
           activity.removeDialog(3); 
       }
    }
}
