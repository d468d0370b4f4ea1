/*
 * Walks the activity's playlist on a background thread and brings each cache entry's pin flag and
 * playback state in line with the cache settings and the audio service, then refreshes the list
 * adapter only if something changed. The activity field has no constructor and must be assigned
 * before execute(), because doInBackground reads it at once. The loop checks isCancelled() on
 * every item, and onPostExecute checks it again, so a cancelled run can leave partial updates
 * without refreshing the list.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask<Object, Object, Object> {
    Audio122791 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object value) {
        // doInBackground returns a Boolean on every path, so this cast and the unboxing below get
        // a non-null value.
        Boolean changed = (Boolean) value;
        if (!this.isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean changed = false;
        boolean result;
        // Both the playlist and the cache service are needed; if either is missing, nothing is
        // touched and false is returned.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Both settings are read once, so a whole pass works from one snapshot even if they
            // change midway.
            boolean cacheUsable = CacheSettings.isCacheEnabled();
            boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                // isCurrent tells whether the list shown here is the one the service is playing;
                // only then can its tracks carry live playback states.
                boolean isCurrent = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrent) {
                    currentItem = this.activity.audioService.getCurrentItem();
                } else {
                    // For another playlist a placeholder stands in for the current item, and the
                    // state updates further down stay gated by isCurrent.
                    currentItem = AudioItem.empty();
                }

                int size = this.activity.playlist.size();

                int i;
                for (i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean sameTrack = AudioItem.isSameItem(item, currentItem);
                        // Only entries the cache service already tracks get their flag and state
                        // corrected; untracked items go straight to the live-state step.
                        if (this.activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // A pinned entry loses its flag when the cache is unusable or when
                            // its cached file is gone.
                            if (cacheItem.isFlagged() && (!cacheUsable || !this.activity.isCached(key))) {
                                this.activity.audioCacheService.setFlag(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // A QUEUED entry starts a download only when auto-download is on and
                            // the item is cacheable and not a live stream. Starting a download
                            // does not set changed, so it alone does not refresh the list.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.activity.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !sameTrack)) {
                                this.activity.audioCacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current track gets its live state whether or not the cache service
                        // held it before. Because changed is set on each pass while playing or
                        // paused, the list refreshes on every run in those states. A stopped
                        // player updates nothing here.
                        if (isCurrent && sameTrack) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {

                // Without an audio service no playback state can be known, so this pass only
                // clears stale pin flags.
                int size = this.activity.playlist.size();
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isFlagged() && (!cacheUsable || !this.activity.isCached(key))) {
                            this.activity.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            changed = false;
        }

        result = changed;
        // The result is boxed for the Object-typed AsyncTask result and unboxed again in
        // onPostExecute.
        return new Boolean(result);
    }
}
