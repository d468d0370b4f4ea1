/*
 * Reconciles, off the UI thread, the activity's cacheService records with each playlist item. It
 * clears stale flags, starts queued downloads, and sets the state of the item the audio service is
 * on to playing, streaming or paused, while other playing or streaming items are set to stopped.
 * The activity field must be assigned before execute, because doInBackground dereferences it
 * without a null check. onPostExecute runs on the UI thread and redraws the list adapter only when
 * the pass reported a change and the task was not cancelled.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Integer, Boolean> {
    /**
     * The constructor leaves this null, so the caller assigns it before starting the task.
     */
    Audio122784 activity;

    CacheRefreshTask() {
    }

    // Brings each playlist item's cache state in line with the player; true if anything changed.
    @Override
    protected Boolean doInBackground(Object... params) {
        // This is set by every write to the cache service in the pass. It becomes the task's
        // result and decides whether the list is redrawn.
        boolean dirtyFlag = false;
        // With no playlist or no cache service there is nothing to reconcile, so both sub-cases
        // return false and the list is left as it is.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist == null) {
                return false;
            }
            AudioCacheService cache = this.activity.cacheService;
            return false;
        }
        // The settings are read once per pass, so every item in the loop sees the same values.
        boolean checkSAN = CacheSettings.isCacheEnabled();
        boolean syncEnabled = CacheSettings.isAutoDownloadEnabled();
        // With an audio service the full pass runs. Without one, the else branch only clears flags
        // and never touches states.
        if (this.activity.audioService != null) {
            // The current item counts only when the service is playing this same playlist;
            // otherwise current is AudioItem.empty(). Every use of isCurrent below is also guarded
            // by inPlaylist.
            boolean inPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem current = inPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            // isCancelled is checked before each item so a cancelled task stops early. Its result
            // is then discarded, because AsyncTask does not run onPostExecute for a cancelled
            // task, and onPostExecute also checks isCancelled.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String audioId = item.getUri();
                    boolean isCurrent = AudioItem.isSameItem(item, current);
                    // Flag and state are checked only for ids the cache service already holds. The
                    // current-item update further down runs even when there is no record.
                    if (this.activity.cacheService.contains(audioId)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(audioId);
                        // The flag is cleared when file checking is off, or when isFileCached
                        // returns false for this id.
                        if (cacheItem.isFlagged()) {
                            if (!checkSAN || !this.activity.isFileCached(audioId)) {
                                this.activity.cacheService.setFlag(audioId, false);
                                dirtyFlag = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // Queued items are downloaded only when auto-download is on, the item is
                        // cacheable, and it is not a live stream.
                        if (syncEnabled && state == CacheState.QUEUED) {
                            if (item.isCacheable()) {
                                if (!item.getTrackType().isLiveStream()) {
                                    // The queued state is not changed here, so starting a download
                                    // alone does not set dirtyFlag or request a redraw.
                                    this.activity.cacheService.downloadAudio(item.getUri(), false, false);
                                }
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inPlaylist || !isCurrent)) {
                            this.activity.cacheService.setState(audioId, CacheState.STOPPED);
                            dirtyFlag = true;
                        }
                    }
                    // setState runs and dirtyFlag is set even when the state is already the same,
                    // so every pass redraws the list while the current item plays or is paused.
                    // When the service is neither playing nor paused, the state is left as it is.
                    if (inPlaylist && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setState(audioId, CacheState.STREAMING);
                                dirtyFlag = true;
                            } else {
                                this.activity.cacheService.setState(audioId, CacheState.PLAYING);
                                dirtyFlag = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setState(audioId, CacheState.PAUSED);
                            dirtyFlag = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service no item can be current, so only the flag rule is applied.
            int count2 = this.activity.playlist.size();
            for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                AudioItem item2 = this.activity.playlist.getItem(i2);
                if (item2 != null) {
                    String audioId2 = item2.getUri();
                    if (this.activity.cacheService.contains(audioId2)) {
                        CacheItem cacheItem2 = this.activity.cacheService.getItem(audioId2);
                        if (cacheItem2.isFlagged() && (!checkSAN || !this.activity.isFileCached(audioId2))) {
                            this.activity.cacheService.setFlag(audioId2, false);
                            dirtyFlag = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(dirtyFlag);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // result is unboxed here. doInBackground returns a non-null Boolean on every path.
        if (!isCancelled() && result.booleanValue()) {
            // The adapter is cast to BaseAdapter to reach notifyDataSetChanged. A null adapter is
            // skipped.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
