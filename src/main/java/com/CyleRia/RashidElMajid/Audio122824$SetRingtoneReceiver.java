/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity passed to its
 * constructor; the activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122824$SetRingtoneReceiver extends BroadcastReceiver
{
	@Override
  public void onReceive(Context context, Intent intent)
  {
    String text = intent.getAction();

    if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(text))
    {
    }
    else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(text))
    {
    }
  }

  final Audio122824 activity;

  public Audio122824$SetRingtoneReceiver(Audio122824 activity)
  {
    super();
    this.activity = activity;
  }
}
