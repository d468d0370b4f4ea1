/*
 * Binds Audio122825 to the cache service. On connect it stores the service, sets pendingRestart,
 * passes a fixed file name to playAudio and syncs the cache.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding: pendingRestart is true only between connect and disconnect.
 */
final class Audio122825CacheServiceConnection implements ServiceConnection {
	final Audio122825 activity;

	Audio122825CacheServiceConnection(Audio122825 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the binder is a ServiceBinder of AudioCacheService.
		this.activity.cacheService = ((ServiceBinder<AudioCacheService>) service).getService();
		this.activity.pendingRestart = true;
		// Runs after cacheService is stored, so syncCache and other readers find it set.
		this.activity.cacheService.playAudio("Audio122825_cache.dat");
		this.activity.syncCache();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.pendingRestart = false;
		// A null cacheService makes the cache state task skip all work until the next connect.
		this.activity.cacheService = null;
	}
}
