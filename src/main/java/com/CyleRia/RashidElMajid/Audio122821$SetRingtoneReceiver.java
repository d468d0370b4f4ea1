/*
 * Receives the ringtone service's success and error broadcasts for an Audio122821 screen and takes
 * no action on either. onStart registers it and onStop unregisters it.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122821$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio122821 activity;

    public Audio122821$SetRingtoneReceiver(Audio122821 audio) {
        super();
        activity = audio;
    }

    /**
     * Recognises the two actions the activity registers it for in onStart; neither branch changes
     * anything.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
