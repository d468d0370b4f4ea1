/*
 * ServiceConnection that gives an Audio122827 activity its AudioCacheService. On connect it stores
 * the service unwrapped from the binder, raises cacheReady, passes the cache file name and starts
 * a cache sync. On disconnect it clears both fields, so code that checks cacheService or
 * cacheReady treats the service as gone.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122827CacheServiceConnection implements ServiceConnection { 
    Audio122827CacheServiceConnection(Audio122827 activity) { 
        this.activity = activity;
    } 
    
    final Audio122827 activity;
    
    /**
     * The binder is cast to ServiceBinder; a binder of any other type makes onServiceConnected
     * throw ClassCastException.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) { 
        // This is called when the connection with the service has been established 
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService(); 
 
        // cacheReady is true before the cache file is loaded.
        activity.cacheReady = true; 
 
        // This file becomes the cache file each time the service connects.
        activity.cacheService.playAudio("Audio122827_cache.dat"); 
        // The sync runs last, once the service field and the cache file are set, so it works with
        // the connected service.
        activity.syncCache();
    } 
 
    @Override
    public void onServiceDisconnected(ComponentName name) { 
        // Disconnect clears the ready flag and the connection.
        activity.cacheReady = false; 
        // Null tells the activity's other code that there is no cache service to call.
        activity.cacheService = null; 
    } 
}
