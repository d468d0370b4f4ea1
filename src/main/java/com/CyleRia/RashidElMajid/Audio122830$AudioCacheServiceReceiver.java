package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class to handle broadcasts from the audio cache service.
 */
public class Audio122830$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio122830 activity;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast is accepted and leaves the activity unchanged.
        Audio122830 context2 = this.activity;
    }

}
