/*
 * Broadcast receiver that Audio122789 registers while started, to hear the ringtone service's
 * success and error actions. It keeps the activity it was built for and tells the two actions
 * apart by comparing the intent's action string.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122789$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio122789 activity;

	public Audio122789$SetRingtoneReceiver(Audio122789 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// The constant is on the left of equals, so a null action from getAction falls through
		// both branches without a NullPointerException.
		if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			
		}
		else
		if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action))
		{
			
		}
	}
}
