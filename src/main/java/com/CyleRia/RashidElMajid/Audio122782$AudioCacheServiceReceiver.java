package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to the list activity; onReceive takes no action on any intent.
 */
public class Audio122782$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio122782 activity;
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
}
