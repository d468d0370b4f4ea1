package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the activity's playlist off the UI thread, fixing cache flags and states. The list is
 * refreshed only if something changed.
 */
final class CacheRefreshTask2 extends AsyncTask {

    /**
     * Must be set before execute, since doInBackground dereferences it unchecked.
     */
    Audio122787 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;

        // With no playlist or no cache service, nothing is touched and the result is false.
        if (activity.playlist != null && activity.cacheService != null) {

            final boolean clearUnprotected = CacheSettings.isCacheEnabled();
            final boolean queueUploads = CacheSettings.isAutoDownloadEnabled();

            if (activity.audioService != null) {

                final Playlist currentPlaylist = activity.audioService.getPlaylist();
                // When the lists do not match, entries are compared against AudioItem.empty()
                // instead of the service's current item.
                final boolean match = activity.playlist.matches(currentPlaylist);
                final AudioItem currentTrack = match ? activity.audioService.getCurrentItem() : AudioItem.empty();

                final int playlistSize = activity.playlist.size();

                for (int i = 0; i < playlistSize; i++) {
                    // Cancellation is checked per item, so the walk stops early but keeps any
                    // changes already made.
                    if (isCancelled()) break;
                    final AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem == null) continue;

                    final String audioID = audioItem.getId();
                    final boolean isPlaying = audioItem.isSameAs(currentTrack);

                    if (activity.cacheService.contains(audioID)) {

                        CacheItem cacheItem = activity.cacheService.getItem(audioID);

                        // A cached item is unflagged unless clearing of unprotected items is on
                        // and the item is protected.
                        if (cacheItem.isFlagged() && !(clearUnprotected && activity.isCacheProtected(audioID))) {
                            activity.cacheService.setFlag(audioID, false);
                            changed = true;
                        }

                        final CacheState state = cacheItem.getState();

                        // QUEUED items download only when they are downloadable and not local.
                        // Without queueUploads, they fall through to the reset branch.
                        if (queueUploads && state == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                                activity.cacheService.downloadAudio(audioItem.getId(), false, false);
                            }
                        } else if ((!match || !isPlaying) && (state == CacheState.PLAYING || state == CacheState.STREAMING)) {
                            // Reset a playing state left on a track that is no longer current
                            activity.cacheService.setState(audioID, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                    // Mirror the service's play state on the current track
                    if (match && isPlaying) {
                        // Streaming takes precedence over PLAYING. If the service is neither
                        // playing nor paused, the state set above stays.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setState(audioID, CacheState.STREAMING);
                            } else {
                                activity.cacheService.setState(audioID, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setState(audioID, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

            } else {

                // Without the playback service, only cache flags change and play states are left
                // as they are.
                final int playlistSize = activity.playlist.size();

                for (int i = 0; i < playlistSize; i++) {
                    if (isCancelled()) break;

                    final AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem == null) continue;

                    final String audioID = audioItem.getId();

                    if (activity.cacheService.contains(audioID)) {

                        CacheItem cacheItem = activity.cacheService.getItem(audioID);

                        if (cacheItem.isFlagged() && !(clearUnprotected && activity.isCacheProtected(audioID))) {
                            activity.cacheService.setFlag(audioID, false);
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
            if (baseAdapter != null) baseAdapter.notifyDataSetChanged();
        }
    }

}
