package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to an Audio122816 activity through its activity field.
 */
public class Audio122816$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122816 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
