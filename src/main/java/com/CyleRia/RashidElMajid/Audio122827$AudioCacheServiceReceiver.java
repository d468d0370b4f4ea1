package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to an Audio122827 through its activity field. onReceive takes no action on any
 * intent.
 */
public class Audio122827$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio122827 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Audio122827 theActivity = activity;
    }
}
