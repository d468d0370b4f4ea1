/*
 * Audio122786 registers this receiver in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts. It holds the activity passed to its constructor, and onReceive tells the two actions
 * apart.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122786$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio122786 activity;

	public Audio122786$SetRingtoneReceiver(Audio122786 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			
		}
		else
		if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action))
		{
			
		}
	}
}
