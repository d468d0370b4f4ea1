/*
 * Links the owner to its cache service: on connect it stores the service, marks it bound, loads
 * the cache file and syncs, and on disconnect it clears both fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122786CacheServiceConnection implements ServiceConnection {

	Audio122786 owner;

	Audio122786CacheServiceConnection(Audio122786 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws.
		owner.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// The bound flag is set before the calls below, so they run with the owner already marked
		// as bound.
		owner.cacheServiceBound = true;

		// The cache is loaded from a fixed file name as soon as the service connects.
		owner.cacheService.playAudio("Audio122786_cache.dat");
		owner.syncCache();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Cleared before the owner calls that follow.
		owner.cacheServiceBound = false;
		owner.cacheService = null;
	}
}
