/*
 * Receives the ringtone service's set and error broadcasts for the activity, reading the action
 * without changing any state.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122776$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio122776 activity;

   public Audio122776$SetRingtoneReceiver(Audio122776 controller) {
      this.activity = controller;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action);
      }

   }
}
