package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver bound to the owning activity through its activity field.
 */
public class Audio122824$AudioCacheServiceReceiver extends BroadcastReceiver
{
  
  Audio122824 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio122824 activity = this.activity;
  }
}
