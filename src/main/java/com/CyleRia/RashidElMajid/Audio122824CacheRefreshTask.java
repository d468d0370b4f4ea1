/*
 * Walks the activity's playlist in the background and fixes each entry the cache service holds. A
 * keep flag is cleared when caching is off or activity.isCached returns false. A queued entry is
 * downloaded when auto-download is on, and a stale playing or streaming mark is stopped. The
 * service's current item is marked playing, streaming or paused. The result tells whether any flag
 * or state changed, and onPostExecute then tells the list adapter to redraw. The activity field
 * must be set before execute, and no work happens without both a playlist and a cache service.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background task that brings cache entry flags and states in line with the playlist
 *  and the current playback state; refreshes the list when anything changed. */
@SuppressWarnings("rawtypes")
final class Audio122824CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute(); every step reads it.
     */
    Audio122824 activity;

    @Override
    protected final Object doInBackground(Object[] unused) {
        // Always yields false here, so onPostExecute refreshes nothing.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return new Boolean((activity.playlist != null) && (activity.audioCacheService != null));
        }
        // Both settings are read once per run, so a change during a run takes effect on the next
        // run.
        boolean cacheLoopEnabled = CacheSettings.isCacheEnabled();
        boolean prefetchEnabled = CacheSettings.isAutoDownloadEnabled();
        // Set on the first flag clear or state write; it never goes back to false.
        boolean anyUpdated = false;

        // Without the audio service only the flag pass runs and no states change.
        if (activity.audioService != null) {
            // Computed once before the loop, so a playlist switch during the run is seen only on
            // the next run.
            boolean isActivePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            // isCurrentTrack only counts together with isActivePlaylist, so the empty item's match
            // never matters.
            AudioItem currentlyPlaying = isActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            // For example, take three items where the service plays item 1 of this same list.
            // Items 0 and 2 that are marked PLAYING become STOPPED, item 1 becomes PLAYING or
            // STREAMING, and the run returns true.
            final int playlistSize = activity.playlist.size();
            // Cancellation is checked per item, so a cancelled run stops between entries.
            for (int playlistIndex = 0; playlistIndex < playlistSize && !isCancelled(); playlistIndex++) {
                AudioItem plItem = activity.playlist.getItem(playlistIndex);
                // Null entries are skipped and do not stop the walk.
                if (plItem == null) continue;
                String plUrl = plItem.getUri();
                boolean isCurrentTrack = AudioItem.isSameItem(plItem, currentlyPlaying);
                // Entries the cache lacks skip the flag, download and stop steps, but can still be
                // marked as current below.
                if (activity.audioCacheService.contains(plUrl)) {
                    CacheItem existing = activity.audioCacheService.getItem(plUrl);
                    if (existing.isFlagged()) {
                        // The flag stays only while caching is enabled and the URL's cache file
                        // exists; otherwise it is cleared.
                        boolean shouldKeep = cacheLoopEnabled && activity.isCached(plUrl);
                        if (!shouldKeep) {
                            activity.audioCacheService.setFlag(plUrl, false);
                            anyUpdated = true;
                        }
                    }
                    CacheState cs = existing.getState();
                    // Prefetch starts downloads but does not set anyUpdated, so on its own it
                    // triggers no list refresh.
                    if (prefetchEnabled && cs == CacheState.QUEUED) {
                        // A queued live stream or a non-cacheable item stays QUEUED.
                        if (plItem.isCacheable() && !plItem.getTrackType().isLiveStream()) {
                            activity.audioCacheService.downloadAudio(plItem.getUri(), false, false);
                        }
                    } else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
                        // Any playing or streaming entry of a playlist the service is not playing
                        // is stopped too.
                        if (!isActivePlaylist || !isCurrentTrack) {
                            // Track was playing/streaming but is no longer the active track — stop it
                            activity.audioCacheService.setState(plUrl, CacheState.STOPPED);
                            anyUpdated = true;
                        }
                    }
                }
                // Runs even when the URL is not in the cache, and sets anyUpdated on every pass,
                // so the list refreshes each run while the track plays or pauses.
                if (isActivePlaylist && isCurrentTrack) {
                    // isStreaming is asked only while playing, so a paused stream becomes PAUSED.
                    // A current track that is neither playing nor paused keeps whatever state it
                    // had.
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setState(plUrl, CacheState.STREAMING);
                            anyUpdated = true;
                        } else {
                            activity.audioCacheService.setState(plUrl, CacheState.PLAYING);
                            anyUpdated = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setState(plUrl, CacheState.PAUSED);
                        anyUpdated = true;
                    }
                }
            }
        } else {
            // Same flag rule as above, without any playback state.
            final int playlistSize = activity.playlist.size();
            for (int playlistIndex = 0; playlistIndex < playlistSize && !isCancelled(); playlistIndex++) {
                AudioItem plItem = activity.playlist.getItem(playlistIndex);
                if (plItem == null) continue;
                String plUrl = plItem.getUri();
                if (activity.audioCacheService.contains(plUrl)) {
                    CacheItem existing = activity.audioCacheService.getItem(plUrl);
                    if (existing.isFlagged()) {
                        boolean shouldKeep = cacheLoopEnabled && activity.isCached(plUrl);
                        if (!shouldKeep) {
                            activity.audioCacheService.setFlag(plUrl, false);
                            anyUpdated = true;
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask passes its result as an Object.
        return new Boolean(anyUpdated);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast matches the Boolean that doInBackground always returns.
        Boolean updated = (Boolean) result;
        // Runs on the UI thread, so notifying the adapter here is allowed.
        if (!isCancelled() && updated) {
            // The cast expects a BaseAdapter; a missing adapter is skipped.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is undone on cancel; flags and states already written stay as they are.
     */
    @Override
    protected final void onCancelled() { }
}
