/*
 * Runs the cache reconciliation off the UI thread and reports back whether the list must be
 * redrawn. doInBackground reads the activity's playlist, audioCacheService and audioService and
 * writes flags and states through the cache service. It returns a Boolean. onPostExecute unboxes
 * that Boolean and notifies the list adapter only for an uncancelled run that changed something.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with the playlist and the player. It clears
 * selections unless they are pinned with auto cache on. It stops stale playing entries, starts
 * queued downloads and marks the current item. Returns Boolean true if any entry changed.
 */
final class Audio122790CacheSyncTask
  extends AsyncTask {

  /**
   * Must be set before execute, since doInBackground dereferences it without a null check.
   */
  Audio122790 activity;

  @Override
  protected final Object doInBackground( final Object[] noParams ) {
    // changed only ever goes from false to true; any single flag or state write makes the whole
    // result true.
    boolean changed = false;

    // With no playlist or no cache service, nothing is done and false is returned.
    if ( activity.playlist == null || activity.audioCacheService == null ) {
      return new Boolean( changed );
    }

    final boolean autoCache =
      CacheSettings.isCacheEnabled();

    final boolean autoDl =
      CacheSettings.isAutoDownloadEnabled();

    if ( activity.audioService != null ) {
      // The player's current item counts only when the service holds this same playlist. Otherwise
      // an empty item is compared instead.
      final boolean serviceValid =
        activity.playlist.isSamePlaylist( activity.audioService.getPlaylist() );

      // currAud is read once before the loop, so a track change mid-pass shows up only on the next
      // run.
      final AudioItem currAud =
        ( serviceValid ? activity.audioService.getCurrentItem() : AudioItem.empty() );

      final int size =
        activity.playlist.size();

      for ( int i = 0; i < size; i ++ ) {
        // Cancellation is checked once per item and returns whatever was already changed.
        if ( isCancelled() ) {
          return new Boolean( changed );
        }

        final AudioItem item =
          activity.playlist.getItem( i );

        // Null slots are skipped without affecting the result.
        if ( item == null ) {
          continue;
        }

        final String url =
          item.getUri();

        final boolean active =
          AudioItem.isSameItem( item, currAud );

        if ( activity.audioCacheService.contains( url ) ) {
          CacheItem cacheItem =
            activity.audioCacheService.getItem( url );

          if ( cacheItem.isFlagged() ) {
            // A selection survives only when auto cache is on and the cached file still exists.
            final boolean preserve =
              autoCache && activity.isCached( url );

            // Example: with auto cache off, every flagged entry is unflagged. With auto cache on,
            // a flagged entry whose file isCached keeps its flag.
            if ( !preserve ) {
              activity.audioCacheService.setFlag( url, false );
              changed = true;
            }
          }

          final CacheState cacheState =
            cacheItem.getState();

          // With auto-download on and the entry QUEUED, a cacheable item that is not a live stream
          // starts downloading. Otherwise a PLAYING or STREAMING entry that is not the current
          // item becomes STOPPED.
          if ( !autoDl || cacheState != CacheState.QUEUED ) {
            if ( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING ) {
              // Example: the player is on track A while cached track B is still PLAYING; B is not
              // active, so B becomes STOPPED. If the service holds another playlist, every PLAYING
              // or STREAMING entry stops.
              if ( !serviceValid || !active ) {
                activity.audioCacheService.setState( url, CacheState.STOPPED );
                changed = true;
              }
            }
          }
          else if ( item.isCacheable() && !item.getTrackType().isLiveStream() ) {
            // Starting a download does not set changed, so the adapter is not notified for it.
            activity.audioCacheService.downloadAudio( item.getUri(), false, false );
          }
        }

        // The current item's state follows the player: STREAMING or PLAYING while playing, PAUSED
        // while paused. This runs even when the URL has no cache entry.
        if ( serviceValid && active ) {
          // Example: a current item that is streaming becomes STREAMING, and one playing from a
          // file becomes PLAYING. A player that is neither playing nor paused leaves the entry as
          // it is.
          if ( activity.audioService.isPlaying() ) {
            if ( activity.audioService.isStreaming() ) {
              activity.audioCacheService.setState( url, CacheState.STREAMING );
              // changed is set even when the entry already held this state, so every pass while
              // the current item plays or pauses reports a change.
              changed = true;
            }
            else {
              activity.audioCacheService.setState( url, CacheState.PLAYING );
              changed = true;
            }
          }
          else if ( activity.audioService.isPaused() ) {
            activity.audioCacheService.setState( url, CacheState.PAUSED );
            changed = true;
          }
        }
      }

      return new Boolean( changed );
    }

    // Without a playback service, only the selection clean-up runs.
    final int size =
      activity.playlist.size();

    // The same selection rule as above applies here; no states are touched because no player is
    // bound.
    for ( int i = 0; i < size; i ++ ) {
      if ( isCancelled() ) {
        return new Boolean( changed );
      }

      final AudioItem item =
        activity.playlist.getItem( i );

      if ( item == null ) {
        continue;
      }

      final String url =
        item.getUri();

      if ( activity.audioCacheService.contains( url ) ) {
        if ( activity.audioCacheService.getItem( url ).isFlagged() ) {
          final boolean preserve =
            autoCache && activity.isCached( url );

          if ( !preserve ) {
            activity.audioCacheService.setFlag( url, false );
            changed = true;
          }
        }
      }
    }

    return new Boolean( changed );
  }

  @Override
  protected final void onPostExecute( final Object result ) {

    // Every doInBackground path returns a Boolean, so this cast holds.
    final Boolean changedResult =
      ( Boolean ) result;

    final boolean changed =
      changedResult.booleanValue();

    boolean cancelled = false;

    // A cancelled run never notifies the adapter, even if entries changed.
    if ( isCancelled() ) {
      cancelled = true;
    }

    if ( !cancelled && changed ) {
      final BaseAdapter listAdapt =
        ( BaseAdapter ) activity.getListAdapter();

      // A missing adapter skips the redraw; the cache writes have already happened.
      if ( listAdapt != null ) {
        listAdapt.notifyDataSetChanged();
      }
    }
  }

  /**
   * onCancelled does nothing, so writes already made by a cancelled pass stay in place.
   */
  @Override
  protected final void onCancelled() { }
}
