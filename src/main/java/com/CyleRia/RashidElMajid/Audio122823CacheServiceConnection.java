/*
 * Connects the activity to the cache service. On connect it takes the service from the binder and
 * sets ready, then passes a fixed file name to playAudio and asks the activity to sync its cache.
 * On disconnect it clears ready and the activity's pending operation.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio cache service.
 */
final class Audio122823CacheServiceConnection
implements ServiceConnection {
    Audio122823CacheServiceConnection(Audio122823 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // Set after the service reference is stored, so code that sees ready also finds
        // audioCacheService assigned.
        this.activity.ready = true;
        this.activity.audioCacheService.playAudio("Audio122823_cache.dat");
        // syncCache runs last, once ready is true and the service reference is in place.
        this.activity.syncCache();
    }

    /**
     * Clears ready and the pending operation; the service reference stays assigned.
     */
    public final void onServiceDisconnected(ComponentName comp) {
        this.activity.ready = false;
        Audio122823.clearPendingOperation(this.activity);
    }

    final Audio122823 activity;
}
