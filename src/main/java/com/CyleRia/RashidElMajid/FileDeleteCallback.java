/*
 * Called from FileDeleteTask.onPostExecute, on the main thread, with whether every path was
 * deleted.
 */
package com.CyleRia.RashidElMajid;

/**
 * Finishes AudioCacheService.deleteAudio once the file is gone: the entry's flag is cleared and its
 * state set to READY, as deleteAudio does for a file that is already missing, and DELETED is
 * broadcast. A file that could not be deleted gives an ERROR broadcast and leaves the entry.
 */
final class FileDeleteCallback {
	final AudioCacheService service;
	final String url;
	final String path;

	FileDeleteCallback(AudioCacheService service, String url, String path) {
		this.service = service;
		this.url = url;
		this.path = path;
	}

	void onDeleteFinished(boolean deleted) {
		if (!deleted) {
			// A failed delete leaves the entry's flag and state as they were.
			this.service.broadcastErrorMessage(this.path, "Could not delete " + this.path);
			return;
		}
		// The service may have been destroyed while the file was deleted.
		LoadTask2 cache = this.service.cache;
		if (cache != null) {
			cache.setFlag(this.url, false);
			cache.setState(this.url, CacheState.READY);
		}
		// DELETED goes out even when the cache map is gone, so the screens still update.
		this.service.broadcastDeleted(this.url, this.path);
	}
}
