/*
 * Receives the player's ringtone broadcasts for the Audio122812 activity given to its constructor,
 * which it keeps in a final field. Only the intent's action string decides which branch runs, and
 * nothing is returned to the sender.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR, and unregistered in onStop.
 */
public class Audio122812$SetRingtoneReceiver extends BroadcastReceiver
{
   /**
    * Final, so the receiver stays tied to the one activity instance that registered it.
    */
   final Audio122812 activity;

   public Audio122812$SetRingtoneReceiver(Audio122812 audioActivity)
   {
      activity = audioActivity;
   }

   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      
      if("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
         
      } else if("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
            
      }
   }
}
