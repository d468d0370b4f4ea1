/*
 * Gives SetRingtoneService's result broadcasts a listener while Audio122783 is started. The
 * activity registers it in onStart and unregisters it in onStop, along with its other receivers.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's success and error broadcasts; neither action changes anything.
 */
public class Audio122783$SetRingtoneReceiver
	extends BroadcastReceiver {
	
	final Audio122783 activity;
	
	public Audio122783$SetRingtoneReceiver(Audio122783 listener) {
		activity = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than the two registered ones passes both checks unmatched.
		String action = intent.getAction();

		if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
