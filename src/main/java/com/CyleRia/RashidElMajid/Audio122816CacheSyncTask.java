/*
 * Runs a background pass over the activity's playlist that brings each item's entry in the cache
 * service in line with reality. A downloaded flag is cleared when caching is off or the file is
 * gone. With prefetch on, queued cacheable items that are not live streams start downloading.
 * Stale PLAYING or STREAMING states become STOPPED, and the current item gets its live playback
 * state. doInBackground returns a Boolean telling whether anything changed. onPostExecute then
 * refreshes the list adapter on the UI thread, but only when that Boolean is true and the task was
 * not cancelled.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio122816CacheSyncTask extends AsyncTask {

    /**
     * Must be set before execute, because doInBackground dereferences it without a null check.
     */
    Audio122816 audio;
    
    Audio122816CacheSyncTask() {
        super();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Without a playlist or a bound cache service the pass does nothing and returns false, so
        // the adapter is not refreshed.
        if (audio.playlist != null && audio.audioCacheService != null) {
            int i;
            int count;
            // Both settings are read once per pass, so a change made during the loop only takes
            // effect on the next run.
            boolean isEnabled = CacheSettings.isCacheEnabled();
            boolean isPrefetch = CacheSettings.isAutoDownloadEnabled();
            boolean hasChanges;
            // With the playback service bound, states are also reconciled; without it only the
            // downloaded flags are checked.
            if (audio.audioService != null) {
                AudioItem audioItem;
                boolean isPlaylistPlaying;
                boolean isItemPlaying;
                hasChanges = false;
                // The compared item is the service's current one only when this playlist is the
                // service's playlist; otherwise it is AudioItem.empty().
                isPlaylistPlaying = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                if (isPlaylistPlaying)
                    audioItem = audio.audioService.getCurrentItem();
                else
                    audioItem = AudioItem.empty();
                count = audio.playlist.size();
                // Cancellation stops the loop early, and hasChanges then covers only the items
                // already visited.
                for (i = 0; i < count && !isCancelled(); ++i) {
                	final AudioItem item = audio.playlist.getItem(i);
                	if (item != null) {
                		final String key = item.getUri();
                        isItemPlaying = AudioItem.isSameItem(item, audioItem);
                        // The flag and stale-state checks need an existing cache entry, but the
                        // state update for the current item further down runs whether or not the
                        // key is in the cache.
                        if (audio.audioCacheService.contains(key)) {
                            // Clear cached flag if cache is disabled/deleted
                            final CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            if (cacheItem.isFlagged()) {
                                // A downloaded flag is cleared when caching is off or the cached
                                // file for the key is gone.
                                if (!isEnabled || !audio.isCached(key)) {
                                    audio.audioCacheService.setFlag(key, false);
                                    hasChanges = true;
                                }
                            }

                            final CacheState state = cacheItem.getState();
                            // With prefetch on, queued items that are cacheable files, not live
                            // streams, start downloading; this does not set hasChanges.
                            if (isPrefetch && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    audio.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                                    (!isPlaylistPlaying || !isItemPlaying)) {
                                // Marked as playing, but not the item being played
                                audio.audioCacheService.setState(key, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                        
                        // Update the state tag for current item
                        // if we're playing this playlist
                        if (isPlaylistPlaying && isItemPlaying) {
                            // A playing item becomes STREAMING or PLAYING depending on
                            // isStreaming, and a paused one becomes PAUSED. If the service is
                            // neither playing nor paused, the item's state is left as it is.
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(key,CacheState.STREAMING);
                                    hasChanges = true;
                                } else {
                                    audio.audioCacheService.setState(key,CacheState.PLAYING);
                                    hasChanges = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(key,CacheState.PAUSED);
                                hasChanges = true;
                            }
                        }
                	}
                }
            } else {
                /*
                 * Verify correct caching flag if service is not running.
                 */
                hasChanges = false;
                // Without a playback service, cache states are left untouched, and only flags of
                // entries that exist are cleared.
                count = audio.playlist.size();
                for (i = 0; i < count && !isCancelled(); ++i) {
                	final AudioItem item = audio.playlist.getItem(i);
                	if (item != null) {
                		final String key = item.getUri();
                		if (audio.audioCacheService.contains(key) &&
                				audio.audioCacheService.getItem(key).isFlagged()) {
                            if (!isEnabled || !audio.isCached(key)) {
                                audio.audioCacheService.setFlag(key, false);
                                hasChanges = true;
                            }
                		}
                	}
                }
            }

            return Boolean.valueOf(hasChanges);
        }
        return Boolean.valueOf(false);
    }

    @Override
    protected final void onCancelled() {
    }

    // Main UI thread
    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task never touches the adapter, even if its pass found changes.
        if (!isCancelled()) {
            if ((Boolean)result) {
                // The cast requires the activity's list adapter to be a BaseAdapter, or null.
                BaseAdapter adapter = ((BaseAdapter) audio.getListAdapter());
                if (adapter != null) {
                	adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
