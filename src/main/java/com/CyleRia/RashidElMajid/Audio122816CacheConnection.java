/*
 * Binds the activity to the cache service. On connect it stores the service, marks hasStarted,
 * asks the service to play "Audio122816_cache.dat" and then runs syncCache. On disconnect it
 * clears hasStarted and drops the service reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122816CacheConnection implements ServiceConnection {
    final Audio122816 activity;

    Audio122816CacheConnection(Audio122816 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The field is assigned first so that both calls below can reach the service through the
        // activity.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.hasStarted = true;

        activity.audioCacheService.playAudio("Audio122816_cache.dat");
        activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.hasStarted = false;
        activity.audioCacheService = null;
    }
}
