/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; both actions are matched but change nothing, so setting a sound gives no feedback here.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122825$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio122825 activity;

    public Audio122825$SetRingtoneReceiver(Audio122825 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
