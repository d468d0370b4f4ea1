package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver with an Audio122780 host. Its onReceive takes no action on any intent.
 */
public class Audio122780$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122780 host;
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio122780 activity = this.host;
	}

}
