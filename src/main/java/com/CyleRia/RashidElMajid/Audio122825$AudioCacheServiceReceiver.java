package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; onReceive takes no action.
 */
public class Audio122825$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122825 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
		Audio122825 activity = this.activity;
	}

}
