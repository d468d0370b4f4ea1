/*
 * Receives the bound cache service for Audio122812, stores it and a bound flag on the activity,
 * then loads the screen's cache file and starts a cache sync; on disconnect both values are
 * cleared.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122812CacheServiceConnection implements ServiceConnection {
    final Audio122812 activity;

    Audio122812CacheServiceConnection(Audio122812 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so any other
        // binder type throws ClassCastException here.
        this.activity.audioCacheService = ((AudioCacheService) ((ServiceBinder) iBinder).getService());
        this.activity.cacheServiceBound = true;

        // Passes a fixed file name to playAudio right after binding.
        this.activity.audioCacheService.playAudio("Audio122812_cache.dat");
        this.activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The connection was lost: clear the bound flag and the service reference.
        this.activity.cacheServiceBound = false;
        this.activity.audioCacheService = null;
    }
}
