/*
 * Wires the cache service binding into the activity. On connect it stores the service, marks it
 * bound, starts playback of the cache file and syncs. On disconnect it clears the bound flag and
 * drops the load task.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122821CacheServiceConnection implements ServiceConnection
{
	final Audio122821 activity;
	
	Audio122821CacheServiceConnection(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		// Assumes the binder is a ServiceBinder. Other binder types throw ClassCastException.
		activity.audioCacheService = (AudioCacheService) binder.getService();
		activity.serviceBound = true;
		
		// Both calls run after the two fields above are set, so syncCache sees the service already
		// stored and marked bound.
		activity.audioCacheService.playAudio("Audio122821_cache.dat");
		activity.syncCache();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only serviceBound is cleared. audioCacheService stays set.
		activity.serviceBound = false;
		
		// The reference is only dropped here; the task is not cancelled.
		activity.loadTask = null;
	}
}
