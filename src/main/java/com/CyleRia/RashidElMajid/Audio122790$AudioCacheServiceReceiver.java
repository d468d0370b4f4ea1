package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives audio cache service broadcasts; they need no handling here.
public class Audio122790$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122790 activity;

	/**
	 * Empty, so any broadcast delivered here has no effect on the activity.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
