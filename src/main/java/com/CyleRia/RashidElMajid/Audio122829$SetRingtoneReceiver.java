/*
 * Receives the result broadcasts of the ringtone service that setAsRingtone starts, for the two
 * action names registered in onStart. onReceive only reads the action.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class to receive broadcasts from the set ringtone service.
 */
public class Audio122829$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio122829 activity;

	/**
	 * Registered in the activity's onStart and unregistered in its onStop.
	 */
	public Audio122829$SetRingtoneReceiver(Audio122829 activity) {
        super();
        this.activity = activity;
    }
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions are matched and leave the activity unchanged. Any other action is ignored
        // as well.
        if ("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
