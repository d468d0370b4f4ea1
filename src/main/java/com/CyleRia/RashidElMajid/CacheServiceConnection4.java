package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the activity's binding to the cache service in serviceBound.
 */
final class CacheServiceConnection4 implements ServiceConnection {

    final Audio122787 activity;
    CacheServiceConnection4(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        // The cache file name is fixed for this activity.
        activity.cacheService.playAudio("Audio122787_cache.dat");
        activity.getPlaybackFileName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        activity.serviceBound = false;
        // A disconnect also clears the activity's cache state, not just the bound flag.
        activity.clearCacheState();
        activity.getPlaybackFileName();
    }

}
