/*
 * Walks the player's playlist on a background thread. It clears the flag on flagged cache entries,
 * hands queued tracks to downloadAudio and copies the current track's playing, streaming or paused
 * status into the cache service. doInBackground returns whether any entry changed, and
 * onPostExecute then redraws the list adapter. The player field must be set before execute, and
 * all shared state lives in the player and its services.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the cache states of the playlist's tracks in the background:
 * removes removable cached files unless they are to be kept, starts
 * caching queued tracks when caching of all tracks is on, and marks the
 * current track as playing, streaming, paused or stopped. The list is
 * refreshed when anything changed.
 */
final class Audio122829CacheRefreshTask extends AsyncTask {
    /**
     * Must be set before execute. The constructor leaves it null, and every step reads through it.
     */
    Audio122829 player;

    Audio122829CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        String u;
        AudioItem item;
        boolean changed = false;
        // Without a playlist or a cache service nothing is touched and false is returned, so the
        // list is not refreshed.
        if (this.player.playlist != null && this.player.cacheService != null) {
            int i = 0;
            // When purgeManual is true, URLs for which isCached is true are spared from removal.
            boolean purgeManual = CacheSettings.isCacheEnabled();
            // cacheAll only decides whether QUEUED entries are passed to downloadAudio below. Flag
            // clearing and state marking do not depend on it.
            boolean cacheAll = CacheSettings.isAutoDownloadEnabled();
            if (this.player.audioService != null) {
                // When another playlist is playing, an empty item stands in as current, so no
                // track here counts as the current one.
                boolean isPlaylistPlaying = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                if (isPlaylistPlaying) {
                    item = this.player.audioService.getCurrentItem();
                } else {
                    item = AudioItem.empty();
                }
                AudioItem currentItem = item;
                // The size is read once, so the loop visits exactly the items present at the
                // start. A null item from getItem is skipped but still advances i.
                int count = this.player.playlist.size();
                while (i < count) {
                    // Checked once per item. A cancelled run still returns the changes made so
                    // far, but onPostExecute ignores them.
                    if (isCancelled()) break;
                    AudioItem audioItem = this.player.playlist.getItem(i);
                    if (audioItem != null) {
                        u = audioItem.getUri();
                        boolean isCurrentTrack = AudioItem.isSameItem(audioItem, currentItem);
                        if (this.player.cacheService.contains(u)) {
                            // ir is used without a null check, relying on contains having returned
                            // true for the same URL.
                            CacheItem ir = this.player.cacheService.getItem(u);
                            // For example, a flagged entry with purgeManual true and isCached true
                            // keeps its flag. The same entry with purgeManual false has its flag
                            // cleared and changed set to true.
                            if (ir.isFlagged() && !(purgeManual && this.player.isCached(u))) {
                                this.player.cacheService.setFlag(u, false);
                                changed = true;
                            }
                            CacheState currentState = ir.getState();
                            // Queued tracks start downloading only when cache-all is on and the
                            // item is cacheable and not a live stream.
                            if (cacheAll && currentState == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                    this.player.cacheService.downloadAudio(audioItem.getUri(), false, false);
                                }
                            } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
                                // A playing or streaming mark on any track other than the current
                                // track of the playing playlist is reset to stopped.
                                if (!isPlaylistPlaying || !isCurrentTrack) {
                                    // When this playlist is playing, only its current track may
                                    // keep PLAYING or STREAMING. When it is not playing, every
                                    // such mark here is reset.
                                    this.player.cacheService.setState(u, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs whether or not the URL was cached. It sets changed even when the
                        // state already matched, so the list refreshes on every run while a track
                        // plays or is paused.
                        if (isPlaylistPlaying && isCurrentTrack) {
                            // isPlaying is tested before isPaused, so if both report true the
                            // track is marked PLAYING or STREAMING, never PAUSED. If neither is
                            // true, the state is left as it was.
                            if (this.player.audioService.isPlaying()) {
                                // A playing track is marked STREAMING when the service reports
                                // streaming, and PLAYING otherwise.
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setState(u, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.cacheService.setState(u, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setState(u, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i = i + 1;
                }
            } else {
                // With no audio service, no track can be current, so this branch only clears
                // flags. It starts no downloads and changes no states.
                int count = this.player.playlist.size();
                while (i < count) {
                    if (isCancelled()) break;
                    AudioItem audioItem = this.player.playlist.getItem(i);
                    if (audioItem != null) {
                        u = audioItem.getUri();
                        if (this.player.cacheService.contains(u) && this.player.cacheService.getItem(u).isFlagged() && !(purgeManual && this.player.isCached(u))) {
                            this.player.cacheService.setFlag(u, false);
                            changed = true;
                        }
                    }
                    i = i + 1;
                }
            }
        } else {
            if (this.player.playlist != null) {
                AudioCacheService audioCacheService = this.player.cacheService;
            }
        }
        // The result is boxed because the untyped AsyncTask passes an Object to onPostExecute. It
        // is never null here.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task leaves the adapter alone even if items were changed.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            // The cast to BaseAdapter gives access to notifyDataSetChanged. When there is no
            // adapter, nothing is redrawn.
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
