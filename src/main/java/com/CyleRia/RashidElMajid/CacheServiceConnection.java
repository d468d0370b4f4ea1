/*
 * When the cache service binds, stores it on the Audio122776 screen, marks it ready, has it play
 * the fixed cache file, then calls syncCache on the screen, in that order. On disconnect it clears
 * both fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio122776 audio;
	CacheServiceConnection(final Audio122776 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder b) {
		// serviceReady is set before playAudio runs. On disconnect the flag and cacheService clear.
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder)b).getService();
		this.audio.serviceReady = true;
		this.audio.cacheService.playAudio("Audio122776_cache.dat");
		this.audio.syncCache();
	}
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.audio.serviceReady = false;
		this.audio.cacheService = null;
	}
}
