/*
 * Runs in the background over the activity's playlist, reconciling each item's cache-service entry
 * with the cache settings and the player, then on the UI thread refreshes the list adapter if
 * anything changed. The audio field must be set before execute, because doInBackground reads
 * playlist, cacheService and audioService from it and onPostExecute reads the adapter. The loop
 * checks isCancelled before each item, so a cancel stops it part way and also suppresses the
 * refresh.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache states of the playlist's items with the player and
 * returns whether any of them changed.
 */
final class CacheStateTask extends AsyncTask {
    /**
     * Assigned by the caller before execution; the params array is never read.
     */
    Audio122776 audio;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        if(audio.playlist != null && audio.cacheService != null) {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean downloadEnabled = CacheSettings.isAutoDownloadEnabled();
            if(audio.audioService != null) {
                // Player state is applied only when the service holds this same playlist;
                // otherwise an empty item is treated as current, so no item matches it.
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if(samePlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int len = audio.playlist.size();
                changed = false;
                for(int i = 0; i < len && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                        if(audio.cacheService.contains(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            // A flag is cleared when caching is off or the key is no longer
                            // cached; for example, a flagged item with cacheEnabled false is
                            // cleared whatever isCached returns.
                            if(cacheItem.isFlagged() && !(cacheEnabled && audio.isCached(key))) {
                                audio.cacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED item starts downloading only when downloads are enabled,
                            // the item is cacheable, and it is not a live stream.
                            if(downloadEnabled && state == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getTrackType().isLiveStream())
                                    audio.cacheService.downloadAudio(item.getUri(), false, false);
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                // An item still marked PLAYING or STREAMING that is not the
                                // current item of the same playlist is set back to STOPPED.
                                audio.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state follows the service: STREAMING or PLAYING while
                        // playing, PAUSED when paused, and unchanged otherwise. This runs even
                        // when the cache has no entry for the key, and it sets changed even if the
                        // state was already the same, so a playing track triggers a refresh on
                        // every run.
                        if(samePlaylist && isCurrent) {
                            if(audio.audioService.isPlaying())
                                if(audio.audioService.isStreaming()) {
                                    audio.cacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            else
                            if(audio.audioService.isPaused()) {
                                audio.cacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without a bound service, only stale flags are cleared and no states are touched.
                int len = audio.playlist.size();
                changed = false;
                for(int i = 0; i < len && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        if(audio.cacheService.contains(key) && audio.cacheService.getItem(key).isFlagged()
                                && !(cacheEnabled && audio.isCached(key))) {
                            audio.cacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if(audio.playlist != null) {
                AudioCacheService cacheService = audio.cacheService;
            }
            // With no playlist or no cache service, nothing is checked and no refresh follows.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed;
        changed = (Boolean) result;
        // A cancelled task or an unchanged result skips notifyDataSetChanged; result is a Boolean
        // on every path of doInBackground that returns.
        if(!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
