package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to an Audio122817 activity through its activity field.
 */
public class Audio122817$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122817 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
