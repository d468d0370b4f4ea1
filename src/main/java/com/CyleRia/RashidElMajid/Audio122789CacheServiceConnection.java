/*
 * Publishes the bound cache service to Audio122789 and raises serviceReady. It hands the service
 * that activity's own cache file, then runs syncCache. Disconnecting lowers the flag and drops the
 * reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122789CacheServiceConnection implements ServiceConnection {

	final Audio122789 activity;

	Audio122789CacheServiceConnection(Audio122789 activity) {
		this.activity = activity;
	}

	/**
	 * Marks the cache service ready as soon as it is bound and passes it the file name
	 * Audio122789_cache.dat.
	 */
	public void onServiceConnected(ComponentName componentName, IBinder binder) {
		this.activity.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
		this.activity.serviceReady = true;
		this.activity.audioCacheService.playAudio("Audio122789_cache.dat");
		// syncCache runs only after audioCacheService and serviceReady are set, so the sync finds
		// a bound service.
		this.activity.syncCache();
	}

	/**
	 * serviceReady drops before the service reference is cleared.
	 */
	public void onServiceDisconnected(ComponentName componentName) {
		this.activity.serviceReady = false;
		this.activity.audioCacheService = null;
	}
}
