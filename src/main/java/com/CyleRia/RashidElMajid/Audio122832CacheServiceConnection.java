/*
 * Connects the player activity to the cache service. On connect it stores the service, sets
 * cacheBound, calls playAudio on the service with the activity's cache file name and then runs
 * syncCache. On disconnect it clears both the flag and the reference. The reference is assigned
 * first because the calls that follow read audioCacheService.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the activity to the cache service and preloads cache storage state. */
final class Audio122832CacheServiceConnection implements ServiceConnection {

  /** Player activity owning the cache-service reference. */
  final Audio122832 player;

  /** Creates cache-service connection adapter for `audioPlayer`. */
  Audio122832CacheServiceConnection(Audio122832 audioPlayer) {

    this.player = audioPlayer;

  }

  public final void onServiceDisconnected(ComponentName name) {

    // cacheBound is set on connect and cleared on disconnect.
    this.player.cacheBound = false;
    // Clearing the reference stops later code from calling a cache service that is no longer
    // bound.
    this.player.audioCacheService = null;

  }

  public final void onServiceConnected(
      ComponentName name,
      IBinder binder) {

    // The binder must be a ServiceBinder, or the cast throws ClassCastException.
    this.player.audioCacheService = (AudioCacheService)((ServiceBinder)binder)
        .getService();
    this.player.cacheBound = true;
    // The named cache file is loaded as soon as the binding is live.
    this.player.audioCacheService.playAudio("Audio122832_cache.dat");
    // Runs last, after the reference and flag are in place.
    this.player.syncCache();

  }

}
