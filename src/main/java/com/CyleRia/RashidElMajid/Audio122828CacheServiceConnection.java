/*
 * Receives the binding callbacks for the activity's cache service. On connect it stores the
 * service, marks the cache ready, starts the activity's cache file and then calls syncCache, which
 * can therefore rely on cacheService being set. On disconnect it clears the ready flag and drops
 * the playlist worker.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122828CacheServiceConnection implements ServiceConnection {

    final Audio122828 activity;

    Audio122828CacheServiceConnection(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // Assumes the binder is an in-process ServiceBinder; any other binder throws
        // ClassCastException here.
        activity.cacheService = (AudioCacheService) ((ServiceBinder)ibinder).getService();
        // The flag is set only after cacheService is assigned. Each activity passes its own file
        // name.
        activity.cacheReady = true;
        activity.cacheService.playAudio("Audio122828_cache.dat");
        activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // cacheService is left set; only the flag and the playlist worker are cleared.
        activity.cacheReady = false;
        activity.playlistWorker = null;
    }
}
