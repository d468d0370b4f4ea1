/*
 * Reconciles the cache service's per-track flags and states with Audio122788's playlist on a
 * background thread, then has the list redrawn on the UI thread when anything changed.
 * doInBackground walks the playlist, clearing stale flags, setting or resetting playback states
 * and queueing downloads, and returns a Boolean that onPostExecute reads. The playlist,
 * cacheService and audioService are read from the activity as shared state. The activity field
 * must be set before execute, since doInBackground dereferences it at once.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {

	Audio122788 activity;

	@Override
	protected Object doInBackground(final Object[] objects) {
		// Without a playlist or a cache service nothing can be reconciled, so the task returns
		// false and onPostExecute leaves the adapter alone.
		if ((this.activity.playlist == null)||(this.activity.cacheService == null)) {
			if (this.activity.playlist != null) {
				AudioCacheService cacheService = this.activity.cacheService;
			}
			return new Boolean(false);
		}
		
		boolean enableCache = CacheSettings.isCacheEnabled();
		boolean enableOffline = CacheSettings.isAutoDownloadEnabled();
		
		boolean cacheUpdate = false;
		if (this.activity.audioService != null) {
			AudioItem item;
			// True only when the service is playing this same playlist; otherwise the empty item
			// is what entries are compared with, so no entry counts as the current track.
			boolean audioPlaying = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
			if (audioPlaying) {
				item = this.activity.audioService.getCurrentItem();
			}
			else {
				item = AudioItem.empty();
			}
			
			final int playlistSize = this.activity.playlist.size();
			// Cancellation is checked per item, so a cancelled run stops part way; AsyncTask then
			// calls onCancelled instead of onPostExecute, and changes already made to the cache
			// service stay.
			for (int index = 0; (index < playlistSize) && !isCancelled(); index++) {
				AudioItem audioItem = this.activity.playlist.getItem(index);
				if (audioItem != null) {
					String audioId = audioItem.getUri();
					boolean currentTrack = AudioItem.isSameItem(audioItem, item);
					if (this.activity.cacheService.contains(audioId)) {
						CacheItem cacheItem = this.activity.cacheService.getItem(audioId);
						
						// A flag is cleared when caching is off or the track's cached file is gone.
						if ((cacheItem.isFlagged())&&((!enableCache)||(!this.activity.isCached(audioId)))) {
							this.activity.cacheService.setFlag(audioId, false);
							cacheUpdate = true;
						}
						
						CacheState status = cacheItem.getState();
						// With offline mode on, QUEUED tracks that are cacheable and not live streams
						// are queued for download. Other tracks only have a PLAYING or STREAMING
						// status reset to STOPPED when they are not the current track.
						if ((!enableOffline)||(status != CacheState.QUEUED)) {
							if ((status == CacheState.PLAYING)||(status == CacheState.STREAMING)) {
								if (!audioPlaying||!currentTrack) {
									this.activity.cacheService.setState(audioId, CacheState.STOPPED);
									cacheUpdate = true;
								}
							}
						}
						else {
							if (audioItem.isCacheable()&&!audioItem.getTrackType().isLiveStream()) {
								this.activity.cacheService.downloadAudio(audioItem.getUri(), false, false);
							}
						}
					}
					
					// Applied after the cache checks and whether or not the cache service already
					// holds the track. The current track becomes STREAMING or PLAYING while the
					// service plays, PAUSED when paused, and keeps its state otherwise.
					if (audioPlaying&&currentTrack) {
						if (this.activity.audioService.isPlaying()) {
							if (this.activity.audioService.isStreaming()) {
								this.activity.cacheService.setState(audioId, CacheState.STREAMING);
								cacheUpdate = true;
							}
							else {
								this.activity.cacheService.setState(audioId, CacheState.PLAYING);
								cacheUpdate = true;
							}
						}
						else {
							if (this.activity.audioService.isPaused()) {
								this.activity.cacheService.setState(audioId, CacheState.PAUSED);
								cacheUpdate = true;
							}
						}
					}
				}
			}
		}
		else {
			final int playlistSize = this.activity.playlist.size();
			for (int index = 0; (index < playlistSize) && !isCancelled(); index++) {
				AudioItem audioItem = this.activity.playlist.getItem(index);
				if (audioItem != null) {
					String audioId = audioItem.getUri();
					if (this.activity.cacheService.contains(audioId)) {
						// Without an audio service only the flag rule applies: a flag stays set
						// just when caching is enabled and isCached confirms the file, and states
						// are not touched.
						if (this.activity.cacheService.getItem(audioId).isFlagged()) {
							if (enableCache&&this.activity.isCached(audioId)){
								
							}
							else {
								this.activity.cacheService.setFlag(audioId, false);
								cacheUpdate = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(cacheUpdate);
	}

	@Override
	protected void onCancelled() {
		
	}

	@Override
	protected void onPostExecute(final Object result) {
        final Boolean cacheUpdate = (Boolean) result;
        
        if (isCancelled()) {
        	return;
        }
        // The adapter is notified only when a flag or state changed, so an unchanged pass causes
        // no redraw.
        if (cacheUpdate) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
