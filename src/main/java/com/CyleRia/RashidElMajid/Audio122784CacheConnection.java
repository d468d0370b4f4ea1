/*
 * Binds the activity to its cache service. On connect it stores the service, opens the activity's
 * fixed cache file and runs a sync. On disconnect it clears the reference, so later code sees no
 * cache service.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122784CacheConnection implements ServiceConnection {
    final Audio122784 activity;

    Audio122784CacheConnection(Audio122784 audio122784) {
        this.activity = audio122784;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or one of
        // these casts throws.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // hasPendingUpdate is true only between connect and disconnect.
        this.activity.hasPendingUpdate = true;
        // The cache is opened from a fixed file name each time the service connects.
        this.activity.cacheService.playAudio("Audio122784_cache.dat");
        this.activity.syncCache();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.activity.hasPendingUpdate = false;
        this.activity.cacheService = null;
    }
}
