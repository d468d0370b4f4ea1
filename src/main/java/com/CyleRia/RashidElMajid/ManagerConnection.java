/*
 * Receives the binding to AudioCacheService for Audio122782: it stores the service on the
 * activity, marks the player attached, starts the screen's cache file through playAudio and then
 * calls syncCache. A disconnect clears both fields.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio122782 to AudioCacheService and loads the screen's cache map.
 */
final class ManagerConnection implements ServiceConnection {
	final Audio122782 activity;

	ManagerConnection(final Audio122782 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// Assigned before the calls below, which both go through activity.cacheService.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.playerAttached = true;
		activity.cacheService.playAudio("Audio122782_cache.dat");
		activity.syncCache();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.playerAttached = false;
		activity.cacheService = null;
	}
}
