/*
 * On connect, casts the binder's service to AudioCacheService, stores it on the activity with
 * serviceBound set, asks it to play a fixed cache file and then syncs the activity; disconnect
 * clears both fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122788CacheServiceConnection implements ServiceConnection {

    final Audio122788 activity;
    Audio122788CacheServiceConnection(Audio122788 _activity) {
        activity = _activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Assumes the binder is a ServiceBinder holding an AudioCacheService; anything else throws
        // ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.cacheService.playAudio("Audio122788_cache.dat");
        activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        activity.serviceBound = false;
        activity.cacheService = null;
    }

}
