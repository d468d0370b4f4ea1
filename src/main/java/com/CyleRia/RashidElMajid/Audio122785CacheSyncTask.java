/*
 * Reconciles the owner's playlist with the cache service in the background. doInBackground walks
 * every playlist item: it clears stale marks, starts queued downloads, resets rows that are no
 * longer playing and writes the current item's state from the audio service. onPostExecute then
 * redraws the list on the UI thread if any entry changed. All state is reached through the owner
 * field, which must be set before execute, and is read and written from the background thread.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the owner's playlist with its cache entries. The result tells
 * onPostExecute whether the list needs a redraw.
 */
final class Audio122785CacheSyncTask extends AsyncTask {

	/**
	 * The activity whose playlist, services and list adapter this task reads and writes.
	 */
	Audio122785 owner;

	@Override
	protected final void onCancelled() {}

	@Override
	protected final Object doInBackground(Object[] unused) {
		// Set only when a cache entry's mark or state is changed, so the list is not redrawn for
		// nothing.
		boolean refresh = false;
		// Both the playlist and the cache service must exist. Otherwise nothing is touched and
		// false is returned.
		if (owner.playlist != null && owner.cacheService != null) {
			// Both settings are read once per run, so a change during a run takes effect on the
			// next sync.
			boolean autoDelete = CacheSettings.isCacheEnabled();
			boolean autoQueue = CacheSettings.isAutoDownloadEnabled();

			if (owner.audioService != null) {
				boolean playedListMatches = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
				// When the service plays another playlist, an empty item is compared against, so
				// no row counts as playing.
				AudioItem currentPlaying = playedListMatches ? owner.audioService.getCurrentItem() : AudioItem.empty();

				int n = owner.playlist.size();
				for (int i = 0; i < n; i++) {
					// Checked per item, so a cancelled task stops early. Changes already made stay
					// applied.
					if (isCancelled()) {
						break;
					}

					AudioItem item = owner.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String id = item.getUri();
					// The match is computed even for items not in the cache, because the
					// current-item update below needs it.
					boolean playing = AudioItem.isSameItem(item, currentPlaying);
					if (owner.cacheService.contains(id)) {
						// getItem is called only after contains confirms the id.
						CacheItem cacheItem = owner.cacheService.getItem(id);
						// A mark is cleared unless auto-delete is on and the owner finds this id's
						// cached file.
						if (cacheItem.isFlagged() && !(autoDelete && owner.isFileCached(id))) {
							owner.cacheService.setFlag(id, false);
							refresh = true;
						}
						CacheState object = cacheItem.getState();
						// With auto-queue on, queued items start caching only if cacheable and not
						// a live stream. This branch never sets refresh.
						if (autoQueue && object == CacheState.QUEUED) {
							if (item.isCacheable()) {
								if (!item.getTrackType().isLiveStream()) {
									owner.cacheService.downloadAudio(item.getUri(), false, false);
								}
							}
						} else if (object == CacheState.PLAYING || object == CacheState.STREAMING) {
							// A row still shown as playing or streaming that is no longer the
							// current item is reset to STOPPED.
							if (!playedListMatches || !playing) {
								owner.cacheService.setState(id, CacheState.STOPPED);
								refresh = true;
							}
						}
					}
					// Runs whether or not the cache contains the id, so the current item's state
					// is set either way.
					if (playedListMatches && playing) {
						// Example: the current item, stored as STREAMING while the service now
						// plays without streaming, is rewritten to PLAYING and refresh is set.
						// refresh is set even when the new state equals the old one, and a current
						// item that is neither playing nor paused keeps its state.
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
				// Without an audio service, only marks are reconciled and playback states are left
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
						if (cacheItem.isFlagged() && !(autoDelete && owner.isFileCached(id))) {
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
		// The Boolean reaches onPostExecute as the task's untyped result.
		return new Boolean(refresh);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because every path through doInBackground returns a Boolean.
		Boolean refresh = (Boolean)result;
		// A cancelled task never redraws, even if it already changed cache entries.
		if (!isCancelled() && refresh.booleanValue()) {
			// force listview to redraw
			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			// With no adapter the cache changes are kept, but nothing is redrawn.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
