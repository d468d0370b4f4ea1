/*
 * Runs on a background thread to bring each playlist track's cache entry in line with the player,
 * then refreshes the list on the UI thread if anything changed. doInBackground reads the
 * activity's playlist, audioService and audioCacheService. It clears the cached flag on entries
 * whose file is no longer usable, starts queued downloads when auto-download is on, and sets
 * entries to STOPPED, PLAYING, STREAMING or PAUSED. Its Boolean result tells onPostExecute whether
 * to call notifyDataSetChanged on the list adapter. Cancelling ends the track loop early and
 * suppresses the refresh.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LegacyCacheSyncTask extends AsyncTask {
    /**
     * Must be set before the task runs, since doInBackground dereferences it on its first line.
     */
    Audio122832 activity;

    @Override
    protected final Object doInBackground(final Object[] array) {
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                final AudioCacheService cacheService = this.activity.audioCacheService;
            }
            // Without a playlist or a cache service there is nothing to reconcile, so false is
            // returned and onPostExecute skips the refresh.
            return new Boolean(false);
        }
        // Becomes true whenever a flag or a state is written; starting a download alone leaves it
        // false.
        boolean clearCacheOnRemoved = false;
        final boolean cacheEnabled = CacheSettings.isCacheEnabled();
        final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        if (this.activity.audioService != null) {
            // A track can count as the service's current item only when this playlist is the one
            // the service holds; otherwise AudioItem.empty() is used as the item to compare
            // against.
            final boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem audioItem;
            if (samePlaylist) {
                audioItem = this.activity.audioService.getCurrentItem();
            }
            else {
                audioItem = AudioItem.empty();
            }
            final int size = this.activity.playlist.size();
            // Bring each track's cache entry in line with the player's state
            for (int i = 0; i < size && !this.isCancelled(); ++i) {
                final AudioItem trackItem = this.activity.playlist.getItem(i);
                // Null playlist entries are skipped.
                if (trackItem == null) {
                    continue;
                }
                final String url = trackItem.getUri();
                final boolean isCurrent = AudioItem.isSameItem(trackItem, audioItem);
                if (this.activity.audioCacheService.contains(url)) {
                    final CacheItem item = this.activity.audioCacheService.getItem(url);
                    // The cached flag is cleared unless caching is enabled and the url's cached file
                    // exists.
                    if (item.isFlagged() && !(cacheEnabled && this.activity.isCachedFile(url))) {
                        this.activity.audioCacheService.setFlag(url, false);
                        clearCacheOnRemoved = true;
                    }
                    final CacheState cacheState = item.getState();
                    // With auto-download on, a queued entry starts downloading only if it is
                    // cacheable and not a live stream.
                    if (autoDownload && cacheState == CacheState.QUEUED) {
                        if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                            this.activity.audioCacheService.downloadAudio(trackItem.getUri(), false, false);
                        }
                    }
                    else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                        clearCacheOnRemoved = true;
                    }
                }
                // This runs whether or not contains(url) held, and after the reset above. The
                // current track therefore ends as STREAMING, PLAYING or PAUSED to match the
                // service; if the service is neither playing nor paused, its state is left
                // unchanged.
                if (samePlaylist && isCurrent) {
                    if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.audioCacheService.setState(url, CacheState.STREAMING);
                            clearCacheOnRemoved = true;
                        }
                        else {
                            this.activity.audioCacheService.setState(url, CacheState.PLAYING);
                            clearCacheOnRemoved = true;
                        }
                    }
                    else if (this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setState(url, CacheState.PAUSED);
                        clearCacheOnRemoved = true;
                    }
                }
            }
        }
        else {
            // With no audio service no track can be current, so only stale flags are cleared and
            // no play states are touched.
            final int size = this.activity.playlist.size();
            for (int j = 0; j < size && !this.isCancelled(); ++j) {
                final AudioItem trackItem = this.activity.playlist.getItem(j);
                if (trackItem != null) {
                    final String url = trackItem.getUri();
                    if (this.activity.audioCacheService.contains(url)) {
                        final CacheItem item = this.activity.audioCacheService.getItem(url);
                        // Same test as the flag check in the branch above, written with De
                        // Morgan's law.
                        if (item.isFlagged() && (!cacheEnabled || !this.activity.isCachedFile(url))) {
                            this.activity.audioCacheService.setFlag(url, false);
                            clearCacheOnRemoved = true;
                        }
                    }
                }
            }
        }
        return new Boolean(clearCacheOnRemoved);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean n = (Boolean)o;
        // n is never null, since doInBackground always returns a Boolean. The adapter is refreshed
        // only when an entry changed and the task was not cancelled.
        if (!this.isCancelled() && n == true) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
