/*
 * Every key is a track URL, and each method reads or sets one entry.
 */
package com.CyleRia.RashidElMajid;

/**
 * The cache map's interface: entries keyed by track URL, each with a file path, a state, a
 * downloaded flag and a progress value. AudioCacheMap holds the entries; AudioCacheService
 * forwards to its map.
 */
public interface LoadTask2 {
	/**
	 * getItem, getStatus and getPath look up one entry; each set method changes the fields of the
	 * entry for that URL.
	 */
	CacheItem getItem(String url);

	boolean contains(String url);

	String makePath(String url);

	boolean isCached(String url);

	String getPath(String url);

	String getCacheDirectory();

	String getTempPath(String url);

	CacheState getStatus(String url);

	void setProgress(String url, int progress);

	void setState(String url, CacheState state);

	void setFlag(String url, boolean flag);

	void setPath(String url, String path);

	void setProgressState(String url, int progress, CacheState state);

	void setListener(CacheListener listener);
}
