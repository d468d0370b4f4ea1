/*
 * Receives the two broadcasts that the ringtone-setting service sends, set and error, on behalf of
 * the activity that registers it in onStart and unregisters it in onStop; it tells them apart by
 * their action string.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122823$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio122823 activity;

  public Audio122823$SetRingtoneReceiver(Audio122823 a)
  {
    activity = a;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    } else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action))
    {
    }
  }
}
