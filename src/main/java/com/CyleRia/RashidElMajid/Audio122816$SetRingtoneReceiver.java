/*
 * Receives SetRingtoneService's broadcasts for Audio122816. The activity creates one instance per
 * start with itself as the argument, registers it in onStart and unregisters it in onStop, so
 * results that arrive while the activity is stopped do not reach it.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for RINGTONE_SET and ERROR from SetRingtoneService while the activity is started.
 * onReceive changes no activity state.
 */
public class Audio122816$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor and never replaced.
	 */
	final Audio122816 activity;
	
	public Audio122816$SetRingtoneReceiver(Audio122816 activity) {
		super();

		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	"com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action);
        }
	}
}
