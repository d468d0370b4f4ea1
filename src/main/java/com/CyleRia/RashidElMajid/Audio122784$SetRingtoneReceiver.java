/*
 * Chooses by action string among SetRingtoneService's RINGTONE_SET and ERROR broadcasts for
 * Audio122784, which registers this receiver in onStart and unregisters it in onStop.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the success and error broadcasts from SetRingtoneService. Neither action changes
 * anything in the activity.
 */
public class Audio122784$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio122784 activity;

	public Audio122784$SetRingtoneReceiver(final Audio122784 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Any other action falls through with no effect.
		if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			;
		} else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR"
				.equals(action)) {
			;
		}
	}
}
