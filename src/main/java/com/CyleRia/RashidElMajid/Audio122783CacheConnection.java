/*
 * Connects Audio122783 to the cache service. On connect it stores the service, marks the player
 * attached, calls playAudio with a fixed name and starts a cache sync. On disconnect it clears the
 * flag and drops the service reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio122783 to AudioCacheService and loads the screen's cache map.
 */
final class Audio122783CacheConnection implements ServiceConnection {
	final Audio122783 activity;

	Audio122783CacheConnection(final Audio122783 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.playerAttached = true;
		activity.cacheService.playAudio("Audio122783_cache.dat");
		// Called last, after cacheService and playerAttached are set, so the sync starts with the
		// service already in place.
		activity.syncCache();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.playerAttached = false;
		activity.cacheService = null;
	}
}
