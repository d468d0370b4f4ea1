/*
 * Listens for the ringtone-setting service's success and error broadcasts on behalf of the host
 * activity; both actions are matched, and neither branch changes any state.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122780$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio122780 host;

    public Audio122780$SetRingtoneReceiver(Audio122780 activity) {
        host = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
