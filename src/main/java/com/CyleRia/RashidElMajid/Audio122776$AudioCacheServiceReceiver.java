package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that keeps the controller activity in mController.
 */
public class Audio122776$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio122776 mController;

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
