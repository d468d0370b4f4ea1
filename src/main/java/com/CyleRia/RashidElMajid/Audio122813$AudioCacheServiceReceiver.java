package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the owning activity in a package-visible field.
 */
public class Audio122813$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122813 activity;
	public void onReceive(Context context, Intent intent)
    {
       Audio122813 activity = this.activity;
    }
}
