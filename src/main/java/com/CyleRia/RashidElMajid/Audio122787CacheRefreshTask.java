/*
 * Brings the cache service's per-track flags and states in line with the activity's playlist and
 * the playback service. doInBackground walks the playlist and, for each cached track, clears
 * flags, starts queued downloads, and resets or mirrors play states, returning whether anything
 * changed. onPostExecute then runs on the UI thread and asks the list adapter to redraw. The
 * activity fields mPlaylist, mAudioCacheService and mAudioService are read directly from the
 * activity with no locking.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the activity's playlist off the UI thread, fixing cache flags and states. The list is
 * refreshed only if something changed.
 */
final class Audio122787CacheRefreshTask extends AsyncTask {

    /**
     * Must be set before execute, since doInBackground dereferences it unchecked.
     */
    Audio122787 activity;

    /**
     * Returns a Boolean, and params are ignored.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true only after a write to the cache service, and that is what decides whether
        // the list redraws.
        boolean changed = false;

        // With no playlist or no cache service, nothing is touched and the result is false.
        if (activity.mPlaylist != null && activity.mAudioCacheService != null) {

            // Both settings are read once per run, so a change during the walk takes effect on the
            // next run.
            final boolean clearUnprotected = CacheSettings.isCacheEnabled();
            final boolean queueUploads = CacheSettings.isAutoDownloadEnabled();

            if (activity.mAudioService != null) {

                final Playlist currentPlaylist = activity.mAudioService.getPlaylist();
                // When the lists do not match, entries are compared against AudioItem.empty()
                // instead of the service's current item.
                final boolean match = activity.mPlaylist.isSamePlaylist(currentPlaylist);
                final AudioItem currentTrack = match ? activity.mAudioService.getCurrentItem() : AudioItem.empty();

                // Size is read once before the walk, and null entries are skipped rather than
                // treated as errors.
                final int playlistSize = activity.mPlaylist.size();

                for (int i = 0; i < playlistSize; i++) {
                    // Cancellation is checked per item, so the walk stops early but keeps any
                    // changes already made.
                    if (isCancelled()) break;
                    final AudioItem audioItem = activity.mPlaylist.getItem(i);
                    if (audioItem == null) continue;

                    final String audioID = audioItem.getUri();
                    // isPlaying only means this entry is the same item as currentTrack; whether
                    // the service is actually playing is checked further down.
                    final boolean isPlaying = AudioItem.isSameItem(audioItem, currentTrack);

                    if (activity.mAudioCacheService.contains(audioID)) {

                        // cacheItem is used without a null check, relying on the contains check
                        // above.
                        CacheItem cacheItem = activity.mAudioCacheService.getItem(audioID);

                        // A cached item is unflagged unless clearing of unprotected items is on
                        // and the item is protected.
                        if (cacheItem.isFlagged() && !(clearUnprotected && activity.isCached(audioID))) {
                            // Example: with clearUnprotected false, every flagged cached item is
                            // unflagged; with it true, only items for which activity.isCached
                            // returns false are unflagged.
                            activity.mAudioCacheService.setFlag(audioID, false);
                            changed = true;
                        }

                        final CacheState state = cacheItem.getState();

                        // QUEUED items download only when they are downloadable and not local.
                        // Without queueUploads, they fall through to the reset branch.
                        if (queueUploads && state == CacheState.QUEUED) {
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                // The download starts with both boolean options false, and changed
                                // stays false because no flag or state is written here.
                                activity.mAudioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            }
                        } else if ((!match || !isPlaying) && (state == CacheState.PLAYING || state == CacheState.STREAMING)) {
                            // Reset a playing state left on a track that is no longer current
                            activity.mAudioCacheService.setState(audioID, CacheState.STOPPED);
                            // Example: with the same playlist and a different current track, a
                            // PLAYING entry becomes STOPPED; with a different playlist, every
                            // PLAYING or STREAMING entry does.
                            changed = true;
                        }
                    }

                    // Mirror the service's play state on the current track
                    if (match && isPlaying) {
                        // Streaming takes precedence over PLAYING. If the service is neither
                        // playing nor paused, the state set above stays.
                        if (activity.mAudioService.isPlaying()) {
                            if (activity.mAudioService.isStreaming()) {
                                activity.mAudioCacheService.setState(audioID, CacheState.STREAMING);
                            } else {
                                activity.mAudioCacheService.setState(audioID, CacheState.PLAYING);
                            }
                            // This runs for the current track on every refresh, so while the
                            // service plays, the task always reports a change and the list
                            // redraws.
                            changed = true;
                        } else if (activity.mAudioService.isPaused()) {
                            activity.mAudioCacheService.setState(audioID, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

            } else {

                // Without the playback service, only cache flags change and play states are left
                // as they are.
                final int playlistSize = activity.mPlaylist.size();

                // Same walk as above without the state steps, and cancellation still stops it
                // early.
                for (int i = 0; i < playlistSize; i++) {
                    if (isCancelled()) break;

                    final AudioItem audioItem = activity.mPlaylist.getItem(i);
                    if (audioItem == null) continue;

                    final String audioID = audioItem.getUri();

                    if (activity.mAudioCacheService.contains(audioID)) {

                        CacheItem cacheItem = activity.mAudioCacheService.getItem(audioID);

                        // Same unflag rule as in the branch with a playback service.
                        if (cacheItem.isFlagged() && !(clearUnprotected && activity.isCached(audioID))) {
                            activity.mAudioCacheService.setFlag(audioID, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // This value is autoboxed and unboxed in onPostExecute, so it must never be null.
        return changed;
    }

    @Override
    protected final void onCancelled() {
        // Nothing to do here
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task skips the refresh even if items changed.
        if (!isCancelled() && (Boolean) result) {
            final BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
            // The adapter is cast to BaseAdapter, so a list adapter of another type would throw
            // here.
            if (baseAdapter != null) baseAdapter.notifyDataSetChanged();
        }
    }

}
