/*
 * On connect, stores the cache service, raises serviceReady, passes a fixed file name to playAudio
 * and runs the activity's syncCache. On disconnect, clears serviceReady and playlistWorker.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio cache service.
 */
final class Audio122822CacheServiceConnection
implements ServiceConnection {
    Audio122822CacheServiceConnection(Audio122822 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The flag is set after the service reference is stored, so code that sees serviceReady
        // also finds audioCacheService assigned.
        this.activity.serviceReady = true;
        this.activity.audioCacheService.playAudio("Audio122822_cache.dat");
        // syncCache runs last, after both audioCacheService and serviceReady are set.
        this.activity.syncCache();
    }

    /**
     * The flag and the playlist worker are cleared, but the audioCacheService reference is left in
     * place.
     */
    public final void onServiceDisconnected(ComponentName comp) {
        this.activity.serviceReady = false;
        this.activity.playlistWorker = null;
    }

    final Audio122822 activity;
}
