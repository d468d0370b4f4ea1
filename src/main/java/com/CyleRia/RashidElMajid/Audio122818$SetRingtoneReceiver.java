/*
 * Broadcast receiver tied to one Audio122818, passed in through the constructor and kept in a
 * final field; it exists only between the activity's onStart and its onStop.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122818$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio122818 activity;

    public Audio122818$SetRingtoneReceiver(Audio122818 audio) {
        super();
        activity = audio;
    }

    /**
     * Recognises the two actions the activity registers it for in onStart; neither branch changes
     * anything.
     */
    public void onReceive(Context context, Intent intent) {
        // getAction can return null; with the constant on the left, equals then returns false
        // instead of throwing.
        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
