package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that refers to an Audio122820 activity through its field.
 */
public class Audio122820$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122820 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
