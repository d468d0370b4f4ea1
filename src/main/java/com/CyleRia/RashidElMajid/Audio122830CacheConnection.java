/*
 * Binds Audio122830 to its AudioCacheService. On connect it stores the service, marks it ready,
 * calls playAudio with a fixed cache file name, then runs syncCache; on disconnect it drops both
 * the flag and the reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection to AudioCacheService. */
final class Audio122830CacheConnection implements ServiceConnection {
    final Audio122830 player;
    Audio122830CacheConnection(Audio122830 player) { this.player = player; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Assumes the binder is a ServiceBinder. Any other binder type throws ClassCastException.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.player.serviceReady = true;
        this.player.cacheService.playAudio("Audio122830_cache.dat");
        // syncCache comes after the service field is set, since the sync task returns early while
        // cacheService is null.
        this.player.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag drops first, then the service reference is cleared.
        this.player.serviceReady = false;
        this.player.cacheService = null;
    }
}
