/*
 * Fixed switches for the offline cache; changing either needs a rebuild.
 */
package com.CyleRia.RashidElMajid;

/**
 * The offline cache's two settings, each a constant:
 * caching is on, and entries left QUEUED are requested again by the screens' cache tasks.
 */
final class CacheSettings {
	/**
	 * Every screen reads the same two values, so changing one changes caching for all of them at
	 * once.
	 */
	private static final boolean CACHE_ENABLED = true;
	private static final boolean AUTO_DOWNLOAD_ENABLED = true;

	private CacheSettings() {
	}

	/** Off: nothing is downloaded or deleted, and the screens clear every downloaded flag. */
	static boolean isCacheEnabled() {
		return CACHE_ENABLED;
	}

	/** On: the screens' cache tasks start the download of entries that are still QUEUED. */
	static boolean isAutoDownloadEnabled() {
		return AUTO_DOWNLOAD_ENABLED;
	}
}
