/*
 * Connects the activity to the cache service while it is bound. On connect it stores the service,
 * marks it bound, starts the cache file and syncs. On disconnect it clears both fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and hands it the fixed name Audio122833_cache.dat.
 */
final class Audio122833CacheServiceConnection implements ServiceConnection {
    final Audio122833 activity;

    Audio122833CacheServiceConnection(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws ClassCastException.
        this.activity.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        this.activity.serviceBound = true;
        this.activity.cacheService.playAudio("Audio122833_cache.dat");
        // Called last, so syncCache sees cacheService already set and serviceBound true.
        this.activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceBound = false;
        this.activity.cacheService = null;
    }
}
