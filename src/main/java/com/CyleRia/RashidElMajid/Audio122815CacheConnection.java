/*
 * Stores Audio122815's bound cache service, loads its cache file and triggers a sync; a disconnect
 * clears the reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound cache service to Audio122815 and loads the screen's cache file.
 */
final class Audio122815CacheConnection implements ServiceConnection {
	final Audio122815 activity;

	Audio122815CacheConnection(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// No bound flag is set here; a non-null audioCacheService is the only record of the
		// connection.
		activity.audioCacheService.playAudio("Audio122815_cache.dat");
		activity.syncCache();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.audioCacheService = null;
	}
}
