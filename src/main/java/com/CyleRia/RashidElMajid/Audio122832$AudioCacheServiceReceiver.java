package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for messages from the audio cache service.
 */
public class Audio122832$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122832 activity;
	
	/**
	 * Cache service broadcasts are received but ignored here.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		// Cache service messages need no handling here.
	}
}
