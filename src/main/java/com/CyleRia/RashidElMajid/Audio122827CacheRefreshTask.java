/*
 * AsyncTask for an Audio122827 activity that walks the playlist off the UI thread and makes each
 * track's cache entry agree with the player and with the cache settings. It clears marks on tracks
 * that are not cached, starts queued downloads when auto-download is on, moves PLAYING or
 * STREAMING away from tracks the player no longer holds, and gives the player's own track its live
 * state. The activity field has to be set before execute, because doInBackground reads it at once.
 * The Boolean result goes to onPostExecute, which redraws the list adapter only when something
 * changed.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the cache entries for the activity's playlist with the player's
 * state. It returns TRUE only if some entry was unmarked or had its state set.
 */
final class Audio122827CacheRefreshTask extends AsyncTask {

    /**
     * Assigned by the creator before execute; there is no constructor, and doInBackground uses it
     * without a null check.
     */
    Audio122827 activity;

    @Override
    protected final Object doInBackground(Object object[]) {
        // Stays false. It is the result when there is no playlist or no cache service, and the
        // starting value for both loop results.
        boolean flag = false;
        // With no playlist or no cache service, nothing is touched and the result is FALSE.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean flag1;
            boolean flag2;
            // Both settings are read once per run, so a setting changed during the loop takes
            // effect on the next run.
            flag1 = CacheSettings.isCacheEnabled();
            flag2 = CacheSettings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // The player's current item only counts when the service plays this same playlist.
                // Otherwise an empty item is used, so no entry matches it.
                boolean flag3 = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem audioitem;
                int j;
                if (flag3)
                    audioitem = activity.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                // The size is read once, before the loop. isCancelled is tested before each row,
                // so a cancel stops the walk at the next row.
                j = activity.playlist.size();
                boolean flag4 = flag;
                // Cancelling ends the loop early. AsyncTask then skips onPostExecute, so the list
                // is not redrawn.
                for (int i = 0; i < j && !isCancelled(); i++) {
                    AudioItem audioitem1 = activity.playlist.getItem(i);
                    if (audioitem1 != null) {
                        String s1 = audioitem1.getUri();
                        // True only for the row that holds the player's current item. When the
                        // service is on another playlist, the comparison is against the empty
                        // item, so it is false for every row.
                        boolean flag5 = AudioItem.isSameItem(audioitem1, audioitem);
                        if (activity.cacheService.contains(s1)) {
                            CacheItem cacheitem1 = activity.cacheService.getItem(s1);
                            // Marks are cleared unless caching is on and this track's file is
                            // cached.
                            if (cacheitem1.isFlagged() && !(flag1 && activity.isCached(s1))) {
                                activity.cacheService.setFlag(s1, false);
                                flag4 = true;
                            }
                            // For example, a row still marked PLAYING after the player moved to
                            // another track, or to another playlist, fails the test below and is
                            // set to STOPPED, and the result becomes TRUE.
                            CacheState cachestate = cacheitem1.getState();
                            // Starting a cache job does not set the flag, so on its own it never
                            // triggers a redraw.
                            if (flag2 && cachestate == CacheState.QUEUED) {
                                // A queued live stream, or an item that cannot be cached, is left
                                // QUEUED; it is not started.
                                if (audioitem1.isCacheable() && !audioitem1.getTrackType().isLiveStream())
                                    activity.cacheService.downloadAudio(audioitem1.getUri(), false, false);
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag5)) {
                                activity.cacheService.setState(s1, CacheState.STOPPED);
                                flag4 = true;
                            }
                        }
                        // This runs even when the cache service holds no entry for this id. If the
                        // player is neither playing nor paused, the state is left as it is.
                        if (flag3 && flag5) {
                            // Streaming is tested inside isPlaying, so a playing stream gets
                            // STREAMING and a playing local track gets PLAYING.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setState(s1, CacheState.STREAMING);
                                    flag4 = true;
                                } else {
                                    activity.cacheService.setState(s1, CacheState.PLAYING);
                                    flag4 = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setState(s1, CacheState.PAUSED);
                                flag4 = true;
                            }
                        }
                    }
                }

                // The result is boxed because the raw AsyncTask hands Object to onPostExecute,
                // which casts it back to Boolean.
                return new Boolean(flag4);
            } else {
                // Without a player, only marks are reconciled and cache states stay untouched.
                int i = activity.playlist.size();
                boolean flag6 = flag;
                for (int j1 = 0; j1 < i && !isCancelled(); j1++) {
                    AudioItem audioitem2 = activity.playlist.getItem(j1);
                    if (audioitem2 != null) {
                        String s2 = audioitem2.getUri();
                        // The same mark rule as the first branch: a marked entry stays marked only
                        // when caching is on and its file is on disk.
                        if (activity.cacheService.contains(s2) && activity.cacheService.getItem(s2).isFlagged() && !(flag1 && activity.isCached(s2))) {
                            activity.cacheService.setFlag(s2, false);
                            flag6 = true;
                        }
                    }
                }

                return new Boolean(flag6);
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // A FALSE result skips the redraw, so a pass that changed nothing costs no list refresh.
        if (!isCancelled() && boolean1.booleanValue()) {
            // The activity may have no adapter yet, so the redraw is skipped in that case.
            BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

}
