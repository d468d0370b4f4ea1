/*
 * Reconciles, off the UI thread, the cache entry of each track in the activity's playlist with the
 * cache settings and, when an audio service exists, with playback. Flags are cleared unless
 * caching is enabled and the track's file is cached. When the shown playlist is the one playing,
 * the current track's state follows playing, streaming or paused, and PLAYING or STREAMING on any
 * other track becomes STOPPED. The pass returns whether it wrote any flag or state, and
 * onPostExecute redraws the list only in that case.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshWorker extends AsyncTask {

    /**
     * Must be assigned before execute, because doInBackground dereferences it at once.
     */
    Audio122828 activity;

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Becomes true whenever a flag or state is written. onPostExecute uses it to decide on a
        // refresh.
        boolean couldntIdentifyItem = false;
        if (activity.playlist == null || activity.cacheService == null) {
            // With no playlist or cache service there is nothing to reconcile. False means no
            // refresh.
            return new Boolean(couldntIdentifyItem);
        }
        // isRemoved holds the caching setting; when true, marked tracks whose file is cached keep
        // their mark.
        boolean isRemoved = CacheSettings.isCacheEnabled();
        boolean isQueued = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
            boolean isCurrent = activity.playlist
                    .isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem audioItem;
            if (isCurrent) {
                audioItem = activity.audioService.getCurrentItem();
            } else {
                // An empty item is compared instead, and isCurrentTrack is only acted on together
                // with isCurrent, which is false here.
                audioItem = AudioItem.empty();
            }
            int size = activity.playlist.size();
            for (int i = 0; i < size; i++) {
                // Cancellation is checked once per track and returns the changes so far. AsyncTask
                // skips onPostExecute after a cancel.
                if (isCancelled()) {
                    return new Boolean(couldntIdentifyItem);
                }
                AudioItem track = activity.playlist.getItem(i);
                if (track != null) {
                    String trackId = track.getUri();
                    boolean isCurrentTrack = AudioItem.isSameItem(track, audioItem);
                    if (activity.cacheService.contains(trackId)) {
                        CacheItem cacheItem = activity.cacheService
                                .getItem(trackId);
                        // Example: with caching off, a flagged entry is unflagged even if its file
                        // is cached. With caching on, it stays flagged only while isCached returns
                        // true.
                        if (cacheItem.isFlagged() && !(isRemoved && activity.isCached(trackId))) {
                            activity.cacheService.setFlag(trackId, false);
                            couldntIdentifyItem = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // With auto-caching on, a QUEUED entry starts caching only if it is
                        // cacheable and not a live stream. That start is not counted as a change.
                        if (isQueued && cacheState == CacheState.QUEUED) {
                            if (track.isCacheable() && !track.getTrackType().isLiveStream()) {
                                activity.cacheService.downloadAudio(track.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                && (!isCurrent || !isCurrentTrack)) {
                            activity.cacheService.setState(trackId, CacheState.STOPPED);
                            couldntIdentifyItem = true;
                        }
                    }
                    // This runs even when the track has no cache entry. Playing is checked before
                    // paused, and a service doing neither leaves the state as it is.
                    if (isCurrent && isCurrentTrack) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setState(trackId,
                                        CacheState.STREAMING);
                                couldntIdentifyItem = true;
                            } else {
                                activity.cacheService.setState(trackId,
                                        CacheState.PLAYING);
                                couldntIdentifyItem = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setState(trackId, CacheState.PAUSED);
                            couldntIdentifyItem = true;
                        }
                    }
                }
            }
        } else {
            // Without an audio service only flags are reconciled; states and downloads are left
            // alone.
            int size2 = activity.playlist.size();
            for (int i = 0; i < size2; i++) {
                if (isCancelled()) {
                    return new Boolean(couldntIdentifyItem);
                }
                AudioItem track = activity.playlist.getItem(i);
                if (track != null) {
                    String trackId = track.getUri();
                    if (activity.cacheService.contains(trackId)) {
                        CacheItem cacheItem = activity.cacheService
                                .getItem(trackId);
                        if (cacheItem.isFlagged() && !(isRemoved && activity.isCached(trackId))) {
                            activity.cacheService.setFlag(trackId, false);
                            couldntIdentifyItem = true;
                        }
                    }
                }
            }
        }
        return new Boolean(couldntIdentifyItem);
    }

    /**
     * Nothing is undone on cancel, so writes already made to the cache service stay.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // Redraw only when the pass reported a change, so unchanged lists are not rebound.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
            // The list may have no adapter yet, and then there is nothing to redraw.
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

}
