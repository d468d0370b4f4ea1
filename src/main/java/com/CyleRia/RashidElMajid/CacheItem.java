/*
 * Holds one cache entry's fields, package-visible so the cache map sets them directly; a new entry
 * starts with every field empty.
 */
package com.CyleRia.RashidElMajid;

/**
 * One entry of the cache map: the file the track is cached under, its state, the flag that says the
 * file is downloaded, and a stored progress value.
 */
public class CacheItem {
	String path = "";
	CacheState state = CacheState.NONE;
	boolean flag;
	int progress;

	/** An entry with no file, state NONE and the flag clear. */
	public static CacheItem empty() {
		// Each call returns a new instance, so no two entries share one.
		return new CacheItem();
	}

	public CacheState getState() {
		return state;
	}

	/** True once the file is downloaded; cleared when the file is deleted or found missing. */
	public boolean isFlagged() {
		return flag;
	}
}
