package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results for savingFileName only. SAVED, CANCELLED and ERROR all go on to
 * load the file queued by playAudio, so a failed save still switches cache files.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
			if (filename == null) return;
			if (!filename.equals(this.service.savingFileName)) return;
			this.service.broadcastSaved(filename);
			this.service.saving = false;
			this.service.savingFileName = "";

			// If there is a request for new cache file while we just saved the cache file, start loading
			if (this.service.pendingFileName != null && this.service.pendingFileName.length()>0) {
				// Load cache
				this.service.loadCache(this.service.pendingFileName);
				// loadCache clears the pending name only when it starts a load. This clears it
				// also when loadCache returned early, such as on a null cache or a file already
				// loading.
				this.service.pendingFileName = "";
			}
		} else if ("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
			if (filename == null) return;
			if (!filename.equals(this.service.savingFileName)) return;
			this.service.broadcastCancelled(filename);
			this.service.saving = false;
			this.service.savingFileName = "";
			// If there is a request for new cache file while we just saved the cache file, start loading
			if (this.service.pendingFileName != null && this.service.pendingFileName.length()>0) {
				// Load cache
				this.service.loadCache(this.service.pendingFileName);
				this.service.pendingFileName = "";
			}
		} else if ("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
			if (filename == null) return;
			if (!filename.equals(this.service.savingFileName)) return;
			this.service.broadcastError();
			this.service.saving = false;
			this.service.savingFileName = "";
			// If there is a request for new cache file while we just saved the cache file, start loading
			if (this.service.pendingFileName != null && this.service.pendingFileName.length()>0) {
				// Load cache
				this.service.loadCache(this.service.pendingFileName);
				this.service.pendingFileName = "";
			}
		}
	}
}
