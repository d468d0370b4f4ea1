/*
 * Binds Audio122826 to a cache service. On connect it stores the service on the activity, raises
 * pendingRestart, plays a fixed cache file and then syncs. On disconnect it clears both the flag
 * and the service.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding for Audio122826; pendingRestart holds only while connected.
 */
final class Audio122826CacheServiceConnection implements ServiceConnection {
	final Audio122826 activity;

	Audio122826CacheServiceConnection(Audio122826 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the binder is a ServiceBinder wrapping AudioCacheService.
		this.activity.cacheService = ((ServiceBinder<AudioCacheService>) service).getService();
		this.activity.pendingRestart = true;
		this.activity.cacheService.playAudio("Audio122826_cache.dat");
		// syncCache runs after playAudio, so it finds the service already stored and started.
		this.activity.syncCache();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.pendingRestart = false;
		this.activity.cacheService = null;
	}
}
