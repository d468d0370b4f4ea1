package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Nothing is done with any broadcast: onReceive only reads the activity field and returns.
 */
public class Audio122785$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122785 activity;

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		{
			Audio122785 activity = this.activity;
			return;
		}
	}
}
