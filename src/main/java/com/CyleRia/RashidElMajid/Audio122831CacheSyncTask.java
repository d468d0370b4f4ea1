/*
 * Background pass over the activity's playlist that brings each track's cache entry in line with
 * the playback service. It clears completed flags, starts downloads for queued entries when
 * auto-download is on, resets stale PLAYING or STREAMING states to STOPPED, and writes the live
 * state of the service's current track. It reads the activity's playlist, cache service and
 * playback service without locking. It returns a Boolean that onPostExecute uses to decide whether
 * to call notifyDataSetChanged on the list adapter.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background housekeeping for completed cache entries and transient cache states. */
final class Audio122831CacheSyncTask extends AsyncTask {

  /** Player activity whose playlist snapshot drives cache synchronization. */
  Audio122831 player;

  /**
   * Cancellation needs no cleanup; entries already changed in the background stay changed.
   */
  protected final void onCancelled() {

    return;

  }

  /**
   * Runs off the UI thread and returns TRUE only if some cache entry was changed; onPostExecute
   * refreshes the list only in that case.
   */
  protected final Object doInBackground(Object[] parameters) {

    // With no playlist or no cache service there is nothing to sync, so false is returned and the
    // adapter is left alone.
    if (
        (this.player.playlist == null)
        || (this.player.audioCacheService == null)) {

      return Boolean.valueOf(false);

    }

    boolean changed = false;
    // Both settings are read once per pass, so a change made during the pass applies on the next
    // run.
    boolean preserveInUseTracks = CacheSettings.isCacheEnabled();
    boolean autoCache = CacheSettings.isAutoDownloadEnabled();

    if (this.player.audioService != null) {

      // A current item exists only when the service is playing this same playlist; otherwise the
      // empty item is used, so no track matches it.
      boolean playlistPlaying = this.player.playlist.isSamePlaylist(this.player.audioService
          .getPlaylist());
      // Example: if the service is playing a different playlist, currentTrack is the empty item,
      // every isSameItem check is false, and every PLAYING or STREAMING entry in this playlist is
      // reset to STOPPED.
      AudioItem currentTrack = playlistPlaying
          ? this.player.audioService
              .getCurrentItem()
          : AudioItem.empty();
      int trackCount = this.player.playlist.size();

      // isCancelled is checked before each track, so a cancel stops the walk between tracks;
      // changes already made stay applied.
      for (int index = 0; (index < trackCount) && !this.isCancelled(); index++) {

        AudioItem software = this.player.playlist.getItem(index);

        if (software == null) {

          continue;

        }

        String audioKey = software.getUri();
        boolean currentSoftware = AudioItem.isSameItem(software, currentTrack);

        if (this.player.audioCacheService.contains(audioKey)) {

          CacheItem cacheItem = this.player.audioCacheService.getItem(audioKey);

          // The flag is cleared when preservation is off, or when isCached reports the key is not
          // cached. Example: with preservation on and isCached true, the flag stays set.
          if (
              cacheItem.isFlagged()
              && (!preserveInUseTracks
              || !this.player.isCached(audioKey))) {

            this.player.audioCacheService.setFlag(audioKey, false);
            changed = true;

          }

          CacheState currentState = cacheItem.getState();

          // An auto-cache download does not set changed, so on its own it does not trigger a list
          // refresh.
          if (autoCache && (currentState == CacheState.QUEUED)) {

            // A queued entry is downloaded only if the item is cacheable and not a live stream.
            // Otherwise it stays QUEUED.
            if (software.isCacheable()
                && !software.getTrackType().isLiveStream()) {

              this.player.audioCacheService.downloadAudio(software.getUri(), false, false);

            }

          }
          else if (
              ((currentState == CacheState.PLAYING)
                   || (currentState == CacheState.STREAMING))
              && (!playlistPlaying || !currentSoftware)) {

            // PLAYING or STREAMING is stale for any track that is not the service's current one,
            // so it is reset to STOPPED.
            this.player.audioCacheService.setState(audioKey, CacheState.STOPPED);
            changed = true;

          }

        }

        // This runs whether or not the key passed the contains check above. A service that is
        // neither playing nor paused leaves the state unchanged.
        if (playlistPlaying && currentSoftware) {

          if (this.player.audioService.isPlaying()) {

            if (this.player.audioService.isStreaming()) {

              this.player.audioCacheService.setState(audioKey, CacheState.STREAMING);
              changed = true;

            }
            else {

              this.player.audioCacheService.setState(audioKey, CacheState.PLAYING);
              changed = true;

            }

          }
          else if (this.player.audioService.isPaused()) {

            this.player.audioCacheService.setState(audioKey, CacheState.PAUSED);
            changed = true;

          }

        }

      }

    }
    else {

      // Without a playback service no track counts as current, so only completed flags are
      // cleared.
      int trackCount = this.player.playlist.size();

      for (int index = 0; (index < trackCount) && !this.isCancelled(); index++) {

        AudioItem software = this.player.playlist.getItem(index);

        if (software == null) {

          continue;

        }

        String audioKey = software.getUri();

        // Tracks with no cache entry are skipped entirely in this branch, since there is no flag
        // to clear.
        if (!this.player.audioCacheService.contains(audioKey)) {

          continue;

        }

        CacheItem cacheItem = this.player.audioCacheService.getItem(audioKey);

        if (cacheItem.isFlagged()
            && (!preserveInUseTracks
            || !this.player.isCached(audioKey))) {

          this.player.audioCacheService.setFlag(audioKey, false);
          changed = true;

        }

      }

    }

    // TRUE only if at least one setFlag or setState call was made in this pass.
    return Boolean.valueOf(changed);

  }

  protected final void onPostExecute(Object result) {

    // A cancelled task or a pass with no changes skips the adapter refresh.
    if (this.isCancelled()
        || ((Boolean)result).booleanValue() == false) {

      return;

    }

    // The list adapter must be a BaseAdapter, or this cast throws ClassCastException.
    BaseAdapter playlistAdapter = (BaseAdapter)this.player.getListAdapter();

    if (playlistAdapter == null) {

      return;

    }

    playlistAdapter.notifyDataSetChanged();

  }

}
