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
    // The service is stored first because playAudio and refreshState below rely on it being set.
    activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
    activity.pendingPlayback = true;
    activity.audioCacheService.playAudio("Audio122813_cache.dat");
    Audio122813.refreshState();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // The connection was lost: clear the flag and the cache state before refreshing.
    activity.pendingPlayback = false;
    Audio122813.clearCacheState(activity);
    Audio122813.refreshState();
  }
  final Audio122813 activity;
}
