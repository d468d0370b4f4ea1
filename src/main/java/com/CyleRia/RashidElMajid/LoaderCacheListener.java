/*
 * Turns state changes in the cache map into the service's STATUS_CHANGE broadcast.
 */
package com.CyleRia.RashidElMajid;

/**
 * Set on a cache map the loader has just delivered: sends the service's STATUS_CHANGE broadcast
 * when an entry changes state.
 */
final class LoaderCacheListener implements CacheListener {
	/**
	 * Holds the receiver, not the service, and reaches the service through the receiver's field on
	 * each change.
	 */
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStateChanged(String url, CacheState state) {
		this.receiver.service.broadcastStatus(url, state);
	}
}
