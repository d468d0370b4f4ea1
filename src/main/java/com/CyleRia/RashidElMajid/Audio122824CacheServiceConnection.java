/*
 * Binds Audio122824 to the cache service. On connect it stores the service, sets serviceStarted,
 * passes a fixed file name to playAudio and syncs the cache. On disconnect it clears
 * serviceStarted and drops radioLoadTask.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Handles binding to AudioCacheService for download/cache management */
final class Audio122824CacheServiceConnection implements ServiceConnection {
    final Audio122824 activity;
    Audio122824CacheServiceConnection(Audio122824 activity) { this.activity = activity; }
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast holds only for an in-process binder of type ServiceBinder.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.serviceStarted = true;
        // Called once per connection with a fixed name.
        activity.audioCacheService.playAudio("Audio122824_cache.dat");
        activity.syncCache();
    }
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioCacheService keeps its old reference after a disconnect, so check serviceStarted
        // before using it.
        activity.serviceStarted = false;
        activity.radioLoadTask = null;
    }
}
