/*
 * Reconciles the Audio122825 playlist with the cache service off the UI thread. For each entry in
 * the cache it may clear the keep flag, start a queued download when auto-download is on, or stop
 * a stale playing mark. It marks the service's current item as playing, streaming or paused.
 * onPostExecute asks the list adapter to redraw only when the run changed something and was not
 * cancelled.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs each playlist item's cache keep flag and play state with the services; returns whether any
 * were changed.
 */
final class Audio122825CacheStateTask extends AsyncTask {
	/**
	 * Must be set before execute(); both the background step and the post-execute step dereference
	 * it.
	 */
	Audio122825 activity;

	@Override
	protected final Object doInBackground(Object[] objects) {
		boolean changesDetected = false;

		// With no playlist or no cache service, nothing is touched and the result is false.
		if (activity.playlist != null && activity.cacheService != null) {
			// Both settings are read once, when the run starts.
			boolean cacheEnabled = CacheSettings.isCacheEnabled();
			boolean prefetchEnabled = CacheSettings.isAutoDownloadEnabled();

			if (activity.audioService != null) {
				// Playlist identity is decided once per run, so the loop does not see a later
				// switch.
				boolean isInSync = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// Outside the service's playlist, no item is treated as current.
				AudioItem currentItem = (isInSync) ? activity.audioService.getCurrentItem() : AudioItem.empty();

				//update each item with its current keep and state flags
				for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
					// n was fixed when the loop began, and a cancel stops the walk before the next
					// item.
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String path = item.getUri();
						// For example, if the service plays item 2 of this same playlist, only
						// item 2 is current, and items 0 and 1 that are marked PLAYING become
						// STOPPED.
						boolean isCurrent = AudioItem.isSameItem(item, currentItem);

						// Paths the cache lacks skip the flag, download and stop steps, but can
						// still be marked current below.
						if (activity.cacheService.contains(path)) {
							CacheItem cacheItem = activity.cacheService.getItem(path);

							if (cacheItem.isFlagged()) {
								// Kept flags are only ever cleared here, when caching is off or
								// the path is no longer kept.
								boolean isKept = (cacheEnabled) && (activity.isCachedFile(path));
								if (!isKept) {
									activity.cacheService.setFlag(path, false);
									changesDetected = true;
								}
							}

							CacheState cacheItemState = cacheItem.getState();
							if (prefetchEnabled && cacheItemState == CacheState.QUEUED) {
								// Non-cacheable items and live streams stay QUEUED, and a download
								// started here does not count as a change.
								if (item.isCacheable()) {
									//download the item unless it is a live stream
									StreamType info = item.getTrackType();
									if (!(info.isLiveStream())) {
										activity.cacheService.downloadAudio(item.getUri(), false, false);
									}
								}
							}
							else if (cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING) {
								// Stale PLAYING or STREAMING marks on non-current items become
								// STOPPED.
								if (!isInSync || !isCurrent) {
									activity.cacheService.setState(path, CacheState.STOPPED);
									changesDetected = true;
								}
							}
						}

						// The current item is re-marked on each pass while playing or paused, so
						// the result is then always true.
						if (isInSync && isCurrent) {
							// isStreaming is asked only while playing, so a paused stream becomes
							// PAUSED. A current item that is neither playing nor paused keeps its
							// state.
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(path, CacheState.STREAMING);
									changesDetected = true;
								}
								else {
									activity.cacheService.setState(path, CacheState.PLAYING);
									changesDetected = true;
								}
							}
							else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(path, CacheState.PAUSED);
								changesDetected = true;
							}
						}
					}
				}
			}
			else {
				// With no audio service, only keep flags are checked.
				for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String path = item.getUri();

						if (activity.cacheService.contains(path)) {
							CacheItem cacheItem = activity.cacheService.getItem(path);

							if (cacheItem.isFlagged()) {
								boolean isKept = (cacheEnabled) && (activity.isCachedFile(path));
								if (!isKept) {
									activity.cacheService.setFlag(path, false);
									changesDetected = true;
								}
							}
						}
					}
				}
			}
		}

		// Boxed because the raw AsyncTask passes its result as an Object.
		return new Boolean(changesDetected);
	}

	/**
	 * Cancelling needs no cleanup; changes already written to the cache service stay.
	 */
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changesDetected = (Boolean) result;
		// Cancelled or unchanged runs leave the list adapter alone.
		if (!isCancelled() && changesDetected) {
			// The adapter is taken to be a BaseAdapter; a null adapter is skipped.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
