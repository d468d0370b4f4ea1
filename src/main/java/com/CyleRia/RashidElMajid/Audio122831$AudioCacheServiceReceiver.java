package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive has an empty body, so any broadcast delivered here is ignored.
 */
public class Audio122831$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio122831 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
