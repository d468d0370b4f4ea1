package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

	final Audio122789 activity;

	CacheServiceConnection5(Audio122789 activity) {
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
		Audio122789.getListPosition();
	}

	/**
	 * serviceReady drops before onCacheDisconnected runs, so that handler already sees the service
	 * as unavailable.
	 */
	public void onServiceDisconnected(ComponentName componentName) {
		this.activity.serviceReady = false;
		Audio122789.onCacheDisconnected(this.activity);
		Audio122789.getListPosition();
	}
}
