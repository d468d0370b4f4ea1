/*
 * Ties the activity's audioCacheService field to the bound service. On connect it stores the
 * service, marks it connected, starts playAudio with the activity's cache file and runs syncCache.
 * On disconnect it clears both fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio122791 and keeps cacheServiceConnected in step with the binding.
 */
final class Audio122791CacheServiceConnection
  implements ServiceConnection {

  final Audio122791 activity;

  Audio122791CacheServiceConnection( final Audio122791 activity ) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(
    final ComponentName className,
    final IBinder service ) {

    // The cast throws ClassCastException if the service hands back any other IBinder type.
    final ServiceBinder binder = ( ServiceBinder ) service;

    activity.audioCacheService = ( AudioCacheService ) binder.getService();
    // The reference and flag are set before playAudio and syncCache run, so both calls already see
    // a connected service.
    activity.cacheServiceConnected = true;

    // The file name is fixed per activity, so each activity uses its own cache file.
    activity.audioCacheService.playAudio( "Audio122791_cache.dat" );
    activity.syncCache();
  }

  @Override
  public final void onServiceDisconnected( final ComponentName className ) {
    activity.cacheServiceConnected = false;
    activity.audioCacheService = null;
  }
}
