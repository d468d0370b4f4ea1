/*
 * Constructed with the activity by onStart, registered for the set-ringtone service's RINGTONE_SET
 * and ERROR broadcasts, and unregistered in onStop. The request itself is sent by setAsRingtone
 * through SetRingtoneService.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for messages from the set ringtone service.
 */
public class Audio122833$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio122833 activity;
	
	public Audio122833$SetRingtoneReceiver(Audio122833 activity) {
		this.activity = activity;
	}
	
	/**
	 * Registered for the ringtone-set and error broadcasts; neither one changes the activity's
	 * state.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action);
		}
	}
}
