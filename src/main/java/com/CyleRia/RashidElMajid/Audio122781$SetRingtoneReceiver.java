/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the list activity, which
 * builds it with itself in onStart and unregisters it in onStop.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122781$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio122781 activity;

	public Audio122781$SetRingtoneReceiver(final Audio122781 activity) {
		super();

		this.activity = activity;
	}

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action;

        action = intent.getAction();

        if (!"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action);
        }
     }
}
