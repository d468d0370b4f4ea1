package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a list-activity reference; receives the cache service's broadcasts.
 */
public class Audio122781$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122781 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling in the track list.
    }
}
