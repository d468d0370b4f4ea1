package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache service broadcasts.
 */
public class Audio122815$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Reference to containing activity.
	 */
	Audio122815 activity;

	/**
	 * Takes no action for any broadcast. It only reads the activity reference.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio122815 activity = this.activity;
	}
}
