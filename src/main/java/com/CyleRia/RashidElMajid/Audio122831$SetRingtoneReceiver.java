/*
 * Receives the ringtone service's set and error broadcasts for the activity given to its
 * constructor; the activity registers it in onStart and unregisters it in onStop, and onReceive
 * only compares the action.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122831$SetRingtoneReceiver extends BroadcastReceiver {
final Audio122831 activity;

public Audio122831$SetRingtoneReceiver(Audio122831 activity) {
super();
this.activity = activity;
}

@Override
public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action);
    }
}
}
