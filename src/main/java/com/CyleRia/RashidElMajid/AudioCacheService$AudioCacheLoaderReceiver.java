/*
 * Listens for the loader's LOADED, CANCELLED and ERROR replies and applies them to the owning
 * AudioCacheService's shared fields. A reply is honoured only when its file name matches
 * service.loadingFileName, which loadCache set before starting the loader. Every accepted reply
 * ends the load by clearing loading and loadingFileName, and a successful load also swaps in the
 * map carried by the intent.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.RashidElMajid.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
			if (filename == null) return;
			// Replies for a file other than the one now loading are dropped, so a late answer to
			// an earlier request cannot overwrite the cache or end the newer load.
			if (!filename.equals(this.service.loadingFileName)) return;
			this.service.currentFileName = filename;
			// The parcelled map replaces the whole cache object, which is why a listener is
			// attached to this new map just below.
			this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.CyleRia.RashidElMajid.extra.AUDIO_CACHE");
			if (filename.equals(this.service.pendingFileName)) this.service.pendingFileName = "";
			this.service.cache.setListener(new LoaderCacheListener(this));
			this.service.broadcastLoaded(filename);
			this.service.loading = false;
			this.service.loadingFileName = "";
		} else if ("com.CyleRia.RashidElMajid.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
			if (filename == null) return;
			if (!filename.equals(this.service.loadingFileName)) return;
			this.service.broadcastCancelled(filename);
			this.service.loading = false;
			this.service.loadingFileName = "";
		} else if ("com.CyleRia.RashidElMajid.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
			if (filename == null) return;
			if (!filename.equals(this.service.loadingFileName)) return;
			this.service.broadcastError();
			this.service.loading = false;
			this.service.loadingFileName = "";
		}
	}
}
