/*
 * Does the same cache reconciliation as CacheSyncTask, for an Audio122781 activity, using nested
 * if/else branches instead of early continues. The background step compares each playlist item
 * with the playback service's current track, adjusts its cache flag and state, and starts queued
 * downloads. The UI step redraws the list only when something changed and the task was not
 * cancelled. When no playback service is bound, only stale flags are cleared.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskLegacy extends AsyncTask {
    /**
     * Left unset by the constructor, so the creator has to assign it before execute.
     */
    Audio122781 activity;

    CacheSyncTaskLegacy() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // If either the playlist or the cache service is missing, the whole body is skipped and
        // false is returned.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both settings are read once, so the whole loop sees one consistent pair.
            boolean keepPlayed = CacheSettings.isCacheEnabled();
            boolean cachingEnabled = CacheSettings.isAutoDownloadEnabled();
            AudioItem currentItem;
            if (activity.audioService != null) {
                boolean validPlaylist;
                // A foreign playlist leaves validPlaylist false, so no item here can reach the
                // PLAYING, STREAMING or PAUSED updates.
                if (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
                    currentItem = activity.audioService.getCurrentItem();
                    validPlaylist = true;
                } else {
                    currentItem = AudioItem.empty();
                    validPlaylist = false;
                }
                int count = activity.playlist.size();
                AudioItem item;
                String fileName;
                boolean isCurrent;
                CacheItem cacheItem;
                CacheState state;
                // Checking isCancelled on every pass lets cancel() end the walk early.
                for (int i = 0; !isCancelled() && i < count; i++) {
                    item = activity.playlist.getItem(i);
                    if (item != null) {
                        fileName = item.getUri();
                        isCurrent = AudioItem.isSameItem(item, currentItem);
                        if (activity.audioCacheService.contains(fileName)) {
                            cacheItem = activity.audioCacheService.getItem(fileName);
                            // A flag is kept only when keep-played is on and the file is still
                            // cached. In every other case it is cleared and counted as a change.
                            if (cacheItem.isFlagged()) {
                                if (keepPlayed && activity.isCached(fileName)) {
                                    // intentionally empty
                                } else {
                                    activity.audioCacheService.setFlag(fileName, false);
                                    changed = true;
                                }
                            }
                            state = cacheItem.getState();
                            // QUEUED items download only with caching on, and only if cacheable
                            // and not a live stream.
                            if (cachingEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    activity.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!validPlaylist || !isCurrent)) {
                                activity.audioCacheService.setState(fileName, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This block sits outside the contains() check, so the current track's
                        // state is written even when the item was not in the cache.
                        if (validPlaylist && isCurrent) {
                            // The order of checks gives PAUSED only when not playing, STREAMING
                            // when playing a stream, and PLAYING otherwise. Being neither playing
                            // nor paused changes nothing.
                            if (!activity.audioService.isPlaying()) {
                                if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(fileName, CacheState.PAUSED);
                                    changed = true;
                                }
                            } else if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(fileName, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setState(fileName, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only flags whose files are no longer kept are
                // cleared, and states are left as they are.
                int count = activity.playlist.size();
                AudioItem item;
                String fileName;
                CacheItem cacheItem;
                for (int i = 0; !isCancelled() && i < count; i++) {
                    item = activity.playlist.getItem(i);
                    if (item != null) {
                        fileName = item.getUri();
                        // Items unknown to the cache service are skipped.
                        if (!activity.audioCacheService.contains(fileName)) {
                            // intentionally empty // not in cache
                        } else {
                            cacheItem = activity.audioCacheService.getItem(fileName);
                            if (!cacheItem.isFlagged()) {
                                // intentionally empty
                            } else if (keepPlayed && activity.isCached(fileName)) {
                                // intentionally empty
                            } else {
                                activity.audioCacheService.setFlag(fileName, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed so onPostExecute can unbox it. The value is never null.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Auto-unboxing changed is safe because doInBackground always returns Boolean.valueOf.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
