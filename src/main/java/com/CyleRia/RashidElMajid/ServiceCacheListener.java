/*
 * Passes each CacheListener callback's URL and new CacheState through unchanged to
 * AudioCacheService.broadcastStatus. It keeps no state beyond the service reference.
 */
package com.CyleRia.RashidElMajid;

/** Sends the service's STATUS_CHANGE broadcast when an entry of its cache map changes state. */
final class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(String url, CacheState state) {
		this.service.broadcastStatus(url, state);
	}
}
