package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection to AudioCacheService. */
final class PrimaryCacheConnection implements ServiceConnection {
    final Audio122830 player;
    PrimaryCacheConnection(Audio122830 player) { this.player = player; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Assumes the binder is a ServiceBinder. Any other binder type throws ClassCastException.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.player.cacheBound = true;
        this.player.cacheService.playAudio("Audio122830_cache.dat");
        Audio122830.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag drops first, so cacheBound is already false when clearCacheConnection runs.
        this.player.cacheBound = false;
        Audio122830.clearCacheConnection(this.player);
        Audio122830.getSavedPosition();
    }
}
