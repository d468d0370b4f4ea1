/*
 * Stores the bound cache service on Audio122790, sets cacheServiceConnected and names that
 * activity's cache file. No cache sync is started on connect.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio122790 and keeps serviceBound in step with the binding.
 */
final class Audio122790CacheServiceConnection
  implements ServiceConnection {

  final Audio122790 activity;

  Audio122790CacheServiceConnection( final Audio122790 activity ) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(
    final ComponentName className,
    final IBinder service ) {

    // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
    // ClassCastException.
    final ServiceBinder binder = ( ServiceBinder ) service;

    activity.audioCacheService = ( AudioCacheService ) binder.getService();
    activity.cacheServiceConnected = true;

    // The file name is fixed per activity, so each activity uses its own cache file.
    activity.audioCacheService.playAudio( "Audio122790_cache.dat" );
  }

  @Override
  public final void onServiceDisconnected( final ComponentName className ) {
    // Flag and reference are both cleared, so code checking either one sees no service.
    activity.cacheServiceConnected = false;
    activity.audioCacheService = null;
  }
}
