/*
 * A one-method callback, set on a cache map through setListener.
 */
package com.CyleRia.RashidElMajid;

/** Told by the cache map when an entry's state changes. */
public interface CacheListener {
	void onStateChanged(String url, CacheState state);
}
