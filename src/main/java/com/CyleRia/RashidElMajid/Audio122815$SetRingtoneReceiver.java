/*
 * Listens for the ringtone service's result broadcasts on the activity's behalf. The activity
 * registers it in onStart and unregisters it in onStop. onReceive reads the action but changes no
 * state.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122815$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio122815 activity;
    public Audio122815$SetRingtoneReceiver(Audio122815 audio) {
        super();
        activity = audio;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // No action is taken for these broadcasts.
        if (! "com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action);
        }
    }
}
