package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unlike the other receivers, this one is not registered in Audio122814.onStart.
 */
public class Audio122814$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio122814 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // broadcasts from the cache service are not acted upon
    }
}
