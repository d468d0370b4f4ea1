/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it in onStart and unregisters it in onStop. Both actions are matched by name and neither changes
 * anything, so a reaction needs only a body in its branch.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122814$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio122814 activity;
    
    public Audio122814$SetRingtoneReceiver(Audio122814 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do
        } else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
            // nothing to do
        }
    }
}
