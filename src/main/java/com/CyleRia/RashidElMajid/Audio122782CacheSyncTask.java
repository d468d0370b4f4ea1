/*
 * Walks Audio122782's playlist on a background thread and brings each entry's cache record in line
 * with the player and the cache settings, noting whether anything was written. The Boolean result
 * reaches onPostExecute on the UI thread, which redraws the list only for true. The task reads the
 * activity's playlist, cacheService and audioService fields directly, so they must stay in place
 * for the whole sweep; cancel(true) stops it between items and suppresses the redraw.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task for syncing Audio122782's cache item states with the player.
 * Updates cache item states and flags to reflect current playback status.
 */
final class Audio122782CacheSyncTask extends AsyncTask {
    /**
     * Must be set before execute(), because doInBackground dereferences it without a null check.
     */
    Audio122782 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Any flag clear or state write sets it. A state write counts as a change even when the
        // entry already had that state, so a playing or paused current track causes a redraw on
        // every run.
        boolean hasChanges = false;

        // With no playlist or no cache service there is nothing to sync, so false is returned and
        // no list refresh follows.
        if (activity.playlist == null || activity.cacheService == null) {
            return Boolean.valueOf(hasChanges);
        }

        // Settings are read once per run, so a change made mid-sweep applies only on the next run.
        boolean keepPlayed = CacheSettings.isCacheEnabled();
        // keepPlayed comes from isCacheEnabled and cachingEnabled from isAutoDownloadEnabled. The
        // first decides which flags survive, the second whether queued entries start downloading.
        boolean cachingEnabled = CacheSettings.isAutoDownloadEnabled();

        if (activity.audioService != null) {
            // If the service plays another playlist, no item is treated as current, so every
            // PLAYING or STREAMING entry below is reset to STOPPED.
            boolean validPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentTrack = validPlaylist
                    ? activity.audioService.getCurrentItem()
                    : AudioItem.empty();
            // The size is read once before the loop; getItem may still return null for an index,
            // and such entries are skipped.
            int count = activity.playlist.size();

            // isCancelled is checked before each item so cancel(true) ends the sweep between
            // items.
            for (int i = 0; !isCancelled() && i < count; i++) {
                AudioItem item = activity.playlist.getItem(i);

                if (item != null) {
                    String fileName = item.getUri();
                    boolean isCurrent = AudioItem.isSameItem(item, currentTrack);
                    CacheItem cacheItem;

                    // Entries without a cache record skip the flag and state checks, but if one is
                    // the current track it still gets a state written further down.
                    if (activity.cacheService.contains(fileName)) {
                        cacheItem = activity.cacheService.getItem(fileName);
                        // A flag survives only when keep-played is on and this file is the playing
                        // track; every other flag is cleared.
                        if (cacheItem.isFlagged() && !(keepPlayed && activity.isTrackCached(fileName))) {
                            activity.cacheService.setFlag(fileName, false);
                            hasChanges = true;
                        }

                        CacheState existingState = cacheItem.getState();
                        // Queued items start downloading only with caching on, and only if
                        // cacheable and not a live stream.
                        if (cachingEnabled && existingState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                // The third argument is false, as in Audio122783's save-only
                                // entry, where true goes with the AUTOPLAY intent extra. Starting
                                // a download does not set hasChanges, so on its own it causes no
                                // redraw.
                                activity.cacheService.downloadAudio(item.getUri(), false, false);
                            }
                        } else if (existingState == CacheState.PLAYING || existingState == CacheState.STREAMING) {
                            if (!validPlaylist || !isCurrent) {
                                activity.cacheService.setState(fileName, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                    }

                    // The current track becomes STREAMING, PLAYING or PAUSED; if the service is
                    // neither playing nor paused, its state is left as it is.
                    if (validPlaylist && isCurrent) {
                        // Streaming is tested first, so a playing stream is marked STREAMING
                        // rather than PLAYING.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setState(fileName, CacheState.STREAMING);
                                hasChanges = true;
                            } else {
                                activity.cacheService.setState(fileName, CacheState.PLAYING);
                                hasChanges = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setState(fileName, CacheState.PAUSED);
                            hasChanges = true;
                        }
                    }
                }
            }
        } else {
            // Without a player service only flags are cleared; cache states are never changed on
            // this path.
            int count = activity.playlist.size();
            for (int i = 0; !isCancelled() && i < count; i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String fileName = item.getUri();
                if (!activity.cacheService.contains(fileName)) {
                    continue;
                }
                CacheItem cacheItem = activity.cacheService.getItem(fileName);
                if (!cacheItem.isFlagged()) {
                    continue;
                }
                // isTrackCached checks the file on disk and is asked only for flagged entries, so
                // unflagged entries cost no file lookup.
                if (!(keepPlayed && activity.isTrackCached(fileName))) {
                    activity.cacheService.setFlag(fileName, false);
                    hasChanges = true;
                }
            }
        }

        // Every return goes through Boolean.valueOf, so onPostExecute never unboxes null.
        return Boolean.valueOf(hasChanges);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean hasChanges = (Boolean) result;
        // The list is refreshed only when something changed and the task was not cancelled.
        if (isCancelled() || !hasChanges.booleanValue()) {
            return;
        }

        // The adapter is fetched when the task ends, so the list redrawn is whatever the activity
        // shows at that moment.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
        // No cleanup needed
    }
}
