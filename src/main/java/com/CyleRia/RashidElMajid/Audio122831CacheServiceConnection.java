/*
 * Connects the player activity to the cache service. On connect it stores the service, sets
 * bindPending, calls playAudio on the service with the activity's cache file name and then runs
 * syncCache. On disconnect it clears both the flag and the reference. The reference is assigned
 * first because the calls that follow, and the sync, read audioCacheService.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the activity to the cache service and preloads cache storage state. */
final class Audio122831CacheServiceConnection implements ServiceConnection {

  /** Player activity owning the cache-service reference. */
  final Audio122831 player;

  /** Creates cache-service connection adapter for `audioPlayer`. */
  Audio122831CacheServiceConnection(Audio122831 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void onServiceDisconnected(ComponentName name) {

    // bindPending is set on connect and cleared on disconnect.
    this.player.bindPending = false;
    // Once this is null, Audio122831CacheSyncTask.doInBackground returns false at its first check
    // instead of calling a disconnected service.
    this.player.audioCacheService = null;

  }

  public final void onServiceConnected(
      ComponentName name,
      IBinder binder) {

    // The binder must be a ServiceBinder, or the cast throws ClassCastException.
    this.player.audioCacheService = (AudioCacheService)((ServiceBinder)binder)
        .getService();
    this.player.bindPending = true;
    // The named cache file is loaded as soon as the binding is live.
    this.player.audioCacheService.playAudio("Audio122831_cache.dat");
    // Runs last, after the reference and flag are in place.
    this.player.syncCache();

  }

}
