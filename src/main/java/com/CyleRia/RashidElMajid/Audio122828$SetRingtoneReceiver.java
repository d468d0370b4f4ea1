/*
 * Receiver through which an Audio122828 activity listens for SetRingtoneService broadcasts. It
 * keeps the activity passed to its constructor, the same instance that creates and registers it.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class Audio122828$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio122828 activity;

    public Audio122828$SetRingtoneReceiver(Audio122828 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action);
        }
    }

}
