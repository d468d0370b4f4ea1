/*
 * Accepts the success and error broadcasts of SetRingtoneService for the activity and drops both,
 * so setting a sound gives no feedback here.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A receiver for events from SetRingtoneService; no feedback is shown for them.
public class Audio122791$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio122791 activity;

	public Audio122791$SetRingtoneReceiver(Audio122791 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		 // Both recognized actions, and any other, are no-ops, so receiving here never changes the
		 // activity.
		 String action = intent.getAction();
		 if("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
			 // Nothing to do.
		 } else if("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
			 // Nothing to do.
		 }
	}
}
