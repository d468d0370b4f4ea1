/*
 * On connect, stores the bound cache service on the host, sets autoStart, calls playAudio with
 * this screen's cache file name and then starts a cache sync. On disconnect, clears autoStart and
 * drops loadTask.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122820CacheConnection implements ServiceConnection
{

	final Audio122820 host;

	Audio122820CacheConnection( Audio122820 audio )
	{
		super( );
		host = audio;
	}

	@Override
	public final void onServiceConnected( ComponentName name , IBinder service )
	{
		ServiceBinder binder = (ServiceBinder ) service;
		host.cacheService = (AudioCacheService) binder.getService( );

		host.autoStart = true;

		host.cacheService.playAudio( "Audio122820_cache.dat" );
		host.syncCache( );
	}

	@Override
	public final void onServiceDisconnected( ComponentName name )
	{
		host.autoStart = false;

		host.loadTask = null;
	}

}
