package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122787$AudioCacheServiceReceiver
	extends BroadcastReceiver
{
	Audio122787 activity;

	@Override
	public void onReceive(Context context, Intent data)
	{
		//	Cache events need no handling here.
	}
}
