package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the activity to the cache service once it is bound, and clears the cache state again when
 * the connection drops.
 */
final class Audio122813CacheConnection implements ServiceConnection {
  Audio122813CacheConnection(final Audio122813 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    // The service is stored first because playAudio below relies on it being set.
    activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
    activity.pendingPlayback = true;
    activity.audioCacheService.playAudio("Audio122813_cache.dat");
    activity.syncCache();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // The connection was lost: clear the flag and the service reference.
    activity.pendingPlayback = false;
    activity.audioCacheService = null;
  }
  final Audio122813 activity;
}
