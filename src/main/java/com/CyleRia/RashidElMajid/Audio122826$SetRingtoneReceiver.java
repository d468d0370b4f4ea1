/*
 * Registered in onStart for the RINGTONE_SET and ERROR actions and unregistered in onStop, it
 * receives the outcome of the SetRingtoneService requests that setTrackAsSound starts. Any other
 * action falls through both checks.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts SetRingtoneService sends for this activity. The success action and the
 * error action are both accepted without further action here.
 */
public class Audio122826$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio122826 activity;

    public Audio122826$SetRingtoneReceiver(final Audio122826 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // The action strings must match the ones added to the filter in onStart exactly.
        if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
        } else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
            ;
        }
    }
}
