/*
 * Connects the activity to the cache service. On connect it stores the service, marks autoplay as
 * pending, asks the service to play a fixed cache file and runs the activity's cache sync. On
 * disconnect it resets both fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service for downloading and managing audio files
 */
final class CacheConnection implements ServiceConnection {
    final Audio122781 activity;

    CacheConnection(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.autoPlayPending = true;
        activity.audioCacheService.playAudio("Audio122781_cache.dat");
        activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.autoPlayPending = false;
        // With the field null, the null checks in CacheSyncTaskLegacy make a later run report no
        // change until the service connects again.
        activity.audioCacheService = null;
    }
}
