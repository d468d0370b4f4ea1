/*
 * Connects an Audio122780 activity to its cache service. On connect it stores the service, marks
 * it ready, starts the fixed cache file and syncs. On disconnect it undoes the first two.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122780CacheServiceConnection implements ServiceConnection {
    final Audio122780 audio;

    Audio122780CacheServiceConnection(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // ready tracks whether the cache service is connected. It is set before playAudio is
        // called with the cache file name.
        audio.ready = true;
        audio.audioCacheService.playAudio("Audio122780_cache.dat");
        audio.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.ready = false;
        // On disconnect, ready is cleared and the cache service reference is released.
        audio.audioCacheService = null;
    }
}
