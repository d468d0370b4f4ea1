/*
 * Wires the cache service binding into the activity. On connect it stores the service, asks it to
 * play the activity's cache file and then syncs the cache, in that order. On disconnect it drops
 * the reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound cache service to the activity and loads the activity's cache file.
 */
final class Audio122787CacheServiceConnection implements ServiceConnection {

    final Audio122787 activity;
    Audio122787CacheServiceConnection(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.mAudioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();

        // The cache file name is fixed for this activity.
        activity.mAudioCacheService.playAudio("Audio122787_cache.dat");
        activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // After a disconnect, code reading mAudioCacheService must expect null until the next
        // connect.
        activity.mAudioCacheService = null;
    }

}
