/*
 * Sweeps Audio122813's playlist on a background thread, matches each entry in the cache service to
 * the player's state, and then tells the list adapter to redraw if anything changed.
 * doInBackground reads the activity's playlist, audioCacheService and audioService fields
 * directly, and onPostExecute then runs on the UI thread with the boxed result. The activity field
 * must be set before execute(), because it is dereferenced with no null check.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist. It drops streaming cache entries that are not in use and
 * lines up each item's cache state with the player. The Boolean result says whether the list needs
 * redrawing.
 */
final class Audio122813CacheSyncTask extends AsyncTask {

  /**
   * Returns Boolean true if any flag was cleared or any cache state was written, and false
   * otherwise; starting a queued download never counts as a change.
   */
  @Override
  protected final Object doInBackground(final Object... params) {
    boolean changed = false;
    // With no playlist or no bound cache service, nothing is done and false is returned.
    if (activity.playlist != null && activity.audioCacheService != null) {
      // Settings are read once, so a change during the run does not affect this pass.
      final boolean keepCached = CacheSettings.isCacheEnabled();
      // autoCleanup gates only the QUEUED download step, and keepCached gates only whether flags
      // survive.
      final boolean autoCleanup = CacheSettings.isAutoDownloadEnabled();
      if (activity.audioService != null) {
        // check the service's playlist against this playlist
        final boolean hasCurrent = activity.playlist.isSamePlaylist
          (activity.audioService.getPlaylist());
        AudioItem current = null;
        // get the current audioItem
        if (hasCurrent) {
          current = activity.audioService.getCurrentItem();
        } else {
          // When the service plays a different playlist, isCurrent is never acted on, because
          // every later use also requires hasCurrent.
          current = AudioItem.empty();
        }

        final int size = activity.playlist.size();

        // iterate over all the items in the playlist,
        // updating cachestate for each one as we go
        for (int i = 0; i < size; i++) {

          // break early if we get a cancellation signal
          if (this.isCancelled()) {
            // Cancellation is checked once per item, and changes already made to earlier items
            // stay.
            break;
          }

          // Items are read from the activity's playlist, not the service's, even when hasCurrent
          // is true.
          final AudioItem item = activity.playlist.getItem(i);

          // Null entries are skipped and never change the result.
          if (item == null) {
            continue;
          }

          final String content = item.getUri();
          final boolean isCurrent = AudioItem.isSameItem(item, current);

          if (activity.audioCacheService.contains(content)) {
            // get the cacheitem for this content
            final CacheItem cacheItem = activity.audioCacheService
              .getItem(content);

            if (cacheItem.isFlagged()) {
              // A downloaded flag is kept only when keepCached is on and the cached file still
              // exists.
              final boolean inUse =
                keepCached && activity.isTrackCached(content);

              if (!inUse) {
                // remove the cached file from the cache
                activity.audioCacheService.setFlag(content, false);
                // and signal the adapter that it needs to be updated
                changed = true;
              }
            }

            // fetch the cachestate for this cacheitem
            final CacheState cacheState = cacheItem.getState();

            // Queued entries are downloaded only when auto cleanup is on, and only for cacheable items
            // that are not live streams.
            if (autoCleanup && cacheState == CacheState.QUEUED) {
              // download queued cacheable items that are not live streams
              if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                // changed is not set here, so starting a download alone never triggers a list
                // redraw.
                activity.audioCacheService
                  .downloadAudio(item.getUri(), false, false);
              }
            } else if (cacheState == CacheState.PLAYING
              || cacheState == CacheState.STREAMING) {
            	// A PLAYING or STREAMING state left on any item other than the current one is
            	// reset to STOPPED.
            	if (!hasCurrent || !isCurrent) {
            		// Example: if the service is on another playlist, hasCurrent is false, so an
            		// item left PLAYING becomes STOPPED here even if it is the track the service
            		// is playing.
            		activity.audioCacheService.setState(content,
                            CacheState.STOPPED);
            		changed = true;
            	}
            }
          }

          // and finally keep the current file 'fresh' ...
          if (hasCurrent && isCurrent) {
            // ... but only if we're currently playing or paused
            if (activity.audioService.isPlaying()) {
              // Streaming playback maps to STREAMING and local playback to PLAYING. A player that
              // is neither playing nor paused leaves the state as it is.
              if (activity.audioService.isStreaming()) {
              	// This step runs after the reset above, which skipped the current item. These
              	// writes set changed on every pass, even when the state is already STREAMING,
              	// PLAYING or PAUSED, so any run during playback ends with a list redraw.
              	activity.audioCacheService.setState(content,
                          CacheState.STREAMING);
                  changed = true;
              } else {
              	activity.audioCacheService.setState(content,
              			CacheState.PLAYING);
                  changed = true;
              }
            } else if (activity.audioService.isPaused()) {
              activity.audioCacheService.setState(content,
                  CacheState.PAUSED);
              changed = true;
            }
          }

        }

      }

      else {
        // the audioservice is not bound here
        final int size = activity.playlist.size();
        // Without the audio service only the streaming cleanup runs, and no states are changed.
        for (int i = 0; i < size; i++) {
          // break early if we can
          if (this.isCancelled()) {
            break;
          }
          final AudioItem item = activity.playlist.getItem(i);
          if (item == null) {
            continue;
          }
          final String content = item.getUri();
          if (activity.audioCacheService.contains(content)) {
            final CacheItem cacheItem = activity.audioCacheService
              .getItem(content);
            if (cacheItem.isFlagged()) {
              // isTrackCached is called only when keepCached is true; with keepCached off, every
              // flagged entry is cleared.
              final boolean inUse =
                keepCached && activity.isTrackCached(content);
              if (!inUse) {
                activity.audioCacheService.setFlag(content, false);
                changed = true;
              }
            }
          }
        }
      }
    }
    // Boxed because the untyped AsyncTask passes its result as an Object.
    return new Boolean(changed);
  }

  /**
   * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so a cancelled sweep ends
   * here with no redraw.
   */
  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(final Object result) {
    // The value is the Boolean built in doInBackground, which is never null there.
    final Boolean changed = (Boolean)result;
    // A cancelled run skips the redraw, even if entries were already removed.
    if (!this.isCancelled() && changed) {
      final BaseAdapter playlistAdapter = (BaseAdapter)activity
        .getListAdapter();
      if (playlistAdapter != null) {
        playlistAdapter.notifyDataSetChanged();
      }
    }
  }
  /**
   * Read from both the background thread and the UI thread, with no synchronization in this class.
   */
  Audio122813 activity;
}
