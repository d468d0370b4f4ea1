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
		// The service is stored first because playAudio and refreshState below rely on it.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.active = true;
		activity.cacheService.playAudio("Audio122814_cache.dat");
		Audio122814.refreshState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// The connection was lost: clear the flag and the cache state before refreshing the
		// display.
		activity.active = false;
		Audio122814.clearCacheState(activity);
		Audio122814.refreshState();
	}

	final Audio122814 activity;
}
