/*
 * Connects the player activity to the cache service. On connect, it stores the service taken from
 * the binder, marks the cache as ready, passes this activity's cache file name to playAudio and
 * then syncs. On disconnect, it undoes both fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122829CacheServiceConnection implements ServiceConnection {

    final Audio122829 activity;

    Audio122829CacheServiceConnection(Audio122829 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so a binder of
        // another kind makes one of these casts throw.
        activity.cacheService = (AudioCacheService) ((ServiceBinder)ibinder).getService();
        // The flag is set only after cacheService is assigned. Each activity passes its own file
        // name.
        activity.cacheReady = true;
        activity.cacheService.playAudio("Audio122829_cache.dat");
        // syncCache runs last, after the service is stored, cacheReady is true and the file name
        // has been passed.
        activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // The flag drops first, then the service reference is cleared.
        activity.cacheReady = false;
        activity.cacheService = null;
    }
}
