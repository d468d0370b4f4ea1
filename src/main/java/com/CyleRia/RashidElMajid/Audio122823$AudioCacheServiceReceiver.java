package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122823$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio122823 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Only the logging switch is queried. The activity is not touched.
    Audio122823.shouldLogServiceEvents();
  }

}
