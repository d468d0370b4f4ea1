package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio cache service.
 */
final class CacheServiceConnection9
implements ServiceConnection {
    CacheServiceConnection9(Audio122822 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The flag is set after the service reference is stored, so code that sees serviceReady
        // also finds audioCacheService assigned.
        this.activity.serviceReady = true;
        this.activity.audioCacheService.playAudio("Audio122822_cache.dat");

        Audio122822.getSavedState();
    }

    /**
     * The flag is cleared and onServiceLost is called, but the audioCacheService reference is left
     * in place.
     */
    public final void onServiceDisconnected(ComponentName comp) {
        this.activity.serviceReady = false;
        Audio122822.onServiceLost(this.activity);
        Audio122822.getSavedState();
    }

    final Audio122822 activity;
}
