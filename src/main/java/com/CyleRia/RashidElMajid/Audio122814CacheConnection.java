package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122814CacheConnection implements ServiceConnection {
	Audio122814CacheConnection(final Audio122814 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// The service is stored first because playAudio below relies on it.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.active = true;
		activity.cacheService.playAudio("Audio122814_cache.dat");
		activity.syncCache();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// The connection was lost: clear the flag and the service reference.
		activity.active = false;
		activity.cacheService = null;
	}

	final Audio122814 activity;
}
