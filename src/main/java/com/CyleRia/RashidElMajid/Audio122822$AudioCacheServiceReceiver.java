package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to an Audio122822 instance through the package field activity.
 */
public class Audio122822$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /* package */ Audio122822 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio122822 activity = this.activity;
    }

}
