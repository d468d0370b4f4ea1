/*
 * doInBackground reads the cache and auto-download settings once, then runs one of two loops over
 * the playlist, chosen by whether audioService is set. It writes flags, states and download
 * requests straight to audioCacheService and returns a Boolean. onPostExecute reads that Boolean
 * on the UI thread. Neither the task nor onCancelled undoes writes made before a cancel, and the
 * activity field must be assigned before execute.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the activity's playlist. It brings each cached entry's keep flag and state
 * into line with the settings and current playback, and reports whether anything was written so
 * the list redraws only then.
 */
final class Audio122822CacheRefreshTask 
extends AsyncTask {

    /**
     * Nothing to undo here; a cancelled run never reaches onPostExecute.
     */
    protected final void onCancelled() {
    }

    /**
     * Cancellation is checked before each item, so the loop stops between items, and work already
     * done stays done.
     */
    protected final Object doInBackground(Object ... params) {
        // Set on every flag or state write; downloads started below leave it unchanged, so they
        // alone never cause a redraw.
        boolean changed = false;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // ka holds the cache-enabled setting and db the auto-download setting, both read once,
            // so a change made mid-run applies on the next run.
            boolean ka = CacheSettings.isCacheEnabled();
            boolean db = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                // When another list is playing, no item is current. AudioItem.empty() gives
                // isSameItem something to compare against.
                boolean playing_list = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem audio_now = playing_list ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.activity.playlist.size();
                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem audio = this.activity.playlist.getItem(i);
                    // Null slots are skipped without any cache access.
                    if (audio == null)
                        continue;
                    
                    String url = audio.getUri();
                    // playing_audio is only ever used together with playing_list, so a match
                    // against the empty item has no effect.
                    boolean playing_audio = AudioItem.isSameItem(audio, audio_now);
                                        
                    // Flag and state cleanup applies only to URLs already in the cache. The
                    // current-track update below runs either way.
                    if (this.activity.audioCacheService.contains(url)) {
                        CacheItem cache = this.activity.audioCacheService.getItem(url);

                        // Keep or delete based on keep audio settings
                        if (cache.isFlagged()) {
                            // The keep flag is dropped unless caching is on and this URL's cache
                            // file exists.
                            if (!ka || !this.activity.isCached(url)) {
                                changed = true;
                                this.activity.audioCacheService.setFlag(url, false);
                            }
                        }
                        
                        // Start downloads based on download settings
                        CacheState cache_state = cache.getState();
                        // A queued entry starts downloading only with auto-download on, a
                        // cacheable item and no live stream.
                        if (db && cache_state == CacheState.QUEUED) {
                            if (audio.isCacheable()) {
                                if (!audio.getTrackType().isLiveStream())
                                    this.activity.audioCacheService.downloadAudio(audio.getUri(), false, false);
                            }

                        // Mark as stopped if not the current track
                        } else if ((cache_state == CacheState.PLAYING || cache_state == CacheState.STREAMING) && (
                                !playing_list || !playing_audio)) {
                            // Example: an entry still PLAYING from an earlier track, while the
                            // service is now on another item, is set to STOPPED and marks the run
                            // changed.
                            changed = true;
                            this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                        }
                    }
                    
                    // Update the status of the current track
                    if (playing_list && playing_audio) {
                        // setState runs on every pass while the current track plays or pauses,
                        // even if the state is unchanged, so changed becomes true and the list
                        // redraws each run. Streaming maps to STREAMING, other playback to
                        // PLAYING, and paused to PAUSED; any other player state writes nothing.
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                changed = true;
                                this.activity.audioCacheService.setState(url, CacheState.STREAMING);
                            } else {
                                changed = true;
                                this.activity.audioCacheService.setState(url, CacheState.PLAYING);
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            changed = true;
                            this.activity.audioCacheService.setState(url, CacheState.PAUSED);
                        }
                    }
                }
            } else {
                // With no playback service, only the keep flags are reconciled.
                int n = this.activity.playlist.size();
                for (int i = 0; i < n && !this.isCancelled(); ++i) {
                    AudioItem audio = this.activity.playlist.getItem(i);
                    if (audio == null)
                        continue;
                    String url = audio.getUri();
                    if (this.activity.audioCacheService.contains(url)) {
                        CacheItem cache = this.activity.audioCacheService.getItem(url);
                        // The two continue statements keep the flag when it is already clear or is
                        // still justified; only the remaining case clears it.
                        if (!cache.isFlagged())
                            continue;
                        if (ka && this.activity.isCached(url))
                            continue;
                        this.activity.audioCacheService.setFlag(url, false);
                        changed = true;
                    }
                }
            }
        }
        // This Boolean is the value that AsyncTask passes to onPostExecute on the UI thread.
        return new Boolean(changed);
    }

    /**
     * Runs on the UI thread and checks cancellation again before notifying the adapter.
     */
    protected final void onPostExecute(Object o) {
        // doInBackground always returns a non-null Boolean, so this unboxing cannot fail.
        Boolean changed = (Boolean)o;
        if (!this.isCancelled() && changed.booleanValue()) {
            // The cast requires the list adapter to be a BaseAdapter; any other ListAdapter type
            // throws ClassCastException here.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null)
                    adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be assigned before execute; doInBackground dereferences it without a null check.
     */
    Audio122822 activity;
}
