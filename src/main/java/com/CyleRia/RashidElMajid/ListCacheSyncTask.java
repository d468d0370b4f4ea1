/*
 * Brings the cache service's per-item records in line with the owner's playlist on a background
 * thread. doInBackground walks the playlist, clearing stale flags, starting queued downloads and
 * moving play states to match the audio service. It returns whether any record changed, and
 * onPostExecute redraws the list only when that is true and the task was not cancelled.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ListCacheSyncTask extends AsyncTask {

	Audio122786 owner;

	@Override
	protected final void onCancelled() {}

	@Override
	protected final Object doInBackground(Object[] unused) {
		boolean refresh = false;
		// With no playlist or no cache service, nothing is touched and the result is false.
		if (owner.playlist != null && owner.cacheService != null) {
			boolean autoDelete = CacheSettings.isCacheEnabled();
			boolean autoQueue = CacheSettings.isAutoDownloadEnabled();

			if (owner.audioService != null) {
				// The playing item counts only when the service plays this same playlist;
				// otherwise an empty item is used, so no row matches it.
				boolean playedListMatches = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
				AudioItem currentPlaying = playedListMatches ? owner.audioService.getCurrentItem() : AudioItem.empty();

				int n = owner.playlist.size();
				for (int i = 0; i < n; i++) {
					// Cancellation is checked once per item, so a cancelled run stops early and
					// keeps the refresh value gathered so far.
					if (isCancelled()) {
						break;
					}

					AudioItem item = owner.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String id = item.getUri();
					boolean playing = AudioItem.isSameItem(item, currentPlaying);
					if (owner.cacheService.contains(id)) {
						CacheItem cacheItem = owner.cacheService.getItem(id);
						// The mark is cleared unless auto-delete is on and the owner finds this
						// id's cached file.
						if (cacheItem.isFlagged() && !(autoDelete && owner.isCached(id))) {
							owner.cacheService.setFlag(id, false);
							refresh = true;
						}
						CacheState object = cacheItem.getState();
						// Queued items start caching only with auto-queue on, and only when
						// cacheable and not a live stream. Refresh is not set here.
						if (autoQueue && object == CacheState.QUEUED) {
							if (item.isCacheable()) {
								if (!item.getTrackType().isLiveStream()) {
									owner.cacheService.downloadAudio(item.getUri(), false, false);
								}
							}
						} else if (object == CacheState.PLAYING || object == CacheState.STREAMING) {
							// A row still marked playing or streaming is stopped once it is no
							// longer the item the service plays from this list.
							if (!playedListMatches || !playing) {
								owner.cacheService.setState(id, CacheState.STOPPED);
								refresh = true;
							}
						}
					}
					// The current item's state mirrors the service as streaming, playing or
					// paused; when the service is in none of these states, the state is left as it
					// was.
					if (playedListMatches && playing) {
						if (owner.audioService.isPlaying()) {
							if (owner.audioService.isStreaming()) {
								owner.cacheService.setState(id, CacheState.STREAMING);
								refresh = true;
							} else {
								owner.cacheService.setState(id, CacheState.PLAYING);
								refresh = true;
							}
						} else if (owner.audioService.isPaused()) {
							owner.cacheService.setState(id, CacheState.PAUSED);
							refresh = true;
						}
					}
				}
			} else {
				// Without an audio service, only the flags are synced and play states are left
				// alone.
				int n = owner.playlist.size();
				for (int i = 0; i < n; i++) {
					if (isCancelled()) {
						break;
					}

					AudioItem item = owner.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String id = item.getUri();
					if (owner.cacheService.contains(id)) {
						CacheItem cacheItem = owner.cacheService.getItem(id);
						if (cacheItem.isFlagged() && !(autoDelete && owner.isCached(id))) {
							owner.cacheService.setFlag(id, false);
							refresh = true;
						}
					}
				}
			}
		} else {
			if (owner.playlist != null) {
				if (owner.cacheService == null) {
					// cache hasn't started yet
				}
			}
		}
		return new Boolean(refresh);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean refresh = (Boolean)result;
		if (!isCancelled() && refresh.booleanValue()) {
			// force listview to redraw
			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
