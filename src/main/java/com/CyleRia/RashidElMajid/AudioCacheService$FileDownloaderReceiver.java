/*
 * Mirrors FileDownloader replies into the service's cache and relays them to the rest of the app.
 * Each reply is keyed by its FROM_URI extra, and replies with no URI or for a URI the cache does
 * not hold change nothing. DOWNLOADING, DOWNLOADED, CANCELLED and ERROR each set the matching
 * CacheState on the entry. DOWNLOADING, DOWNLOADED and ERROR also send the service's own broadcast
 * of the same kind, while CANCELLED only updates the state.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.RashidElMajid.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String url = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI");
			if (url == null || url.length()==0) return;
			// Only entries the cache already holds are updated; an unknown URI is ignored rather
			// than added.
			if (this.service.cache.contains(url)) {
				String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.TO_PATH");
				this.service.cache.setState(url, CacheState.DOWNLOADING);
				this.service.broadcastDownloading(url, filename);
			}
		}
		if ("com.CyleRia.RashidElMajid.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String url = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI");
			if (url == null || url.length()==0) return;
			if (this.service.cache.contains(url)) {
				String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.TO_PATH");
				// Marks the entry with the flag and the DOWNLOADED state, then forwards the
				// reply's AUTOPLAY extra, which is false when absent.
				this.service.cache.setFlag(url, true);
				this.service.cache.setState(url, CacheState.DOWNLOADED);
				boolean autoplay = intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
				this.service.broadcastDownloaded(url, filename, autoplay);
			}
		} else if ("com.CyleRia.RashidElMajid.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI");
			if (url == null || url.length()==0) return;
			if (this.service.cache.contains(url)) {
				this.service.cache.setState(url, CacheState.CANCELLED);
			}
		} else if ("com.CyleRia.RashidElMajid.FileDownloader.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI");
			if (url == null || url.length()==0) return;
			if (this.service.cache.contains(url)) {
				this.service.cache.setState(url, CacheState.ERROR);
				String errorMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
				// A missing or empty message sends the plain error broadcast with an empty FILE
				// extra. Otherwise the message itself goes to broadcastErrorWithFile and so
				// travels in the FILE extra.
				if (errorMessage == null || errorMessage.length()==0) {
					this.service.broadcastError();
				} else {
					this.service.broadcastErrorWithFile(errorMessage);
				}
			}
		}
	}
}
