/*
 * Does the same reconciliation for Audio122789 and its audioCacheService: a background pass over
 * the playlist brings each track's cache flag and state in line with the cache settings and the
 * audio service. The list adapter is notified on the UI thread if the pass changed anything.
 * onPostExecute receives the Boolean built up in doInBackground. The activity field is assigned by
 * the creator before execute, and doInBackground reads it without a null check.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusUpdateTask extends AsyncTask {

	Audio122789 activity;

	@Override
	protected Object doInBackground(final Object[] objects) {
		// A missing playlist or cache service ends the pass with false, so no redraw follows.
		if ((this.activity.playlist == null)||(this.activity.audioCacheService == null)) {
			if (this.activity.playlist != null) {
				AudioCacheService cacheService = this.activity.audioCacheService;
			}
			return new Boolean(false);
		}
		
		boolean enableCache = CacheSettings.isCacheEnabled();
		boolean enableOffline = CacheSettings.isAutoDownloadEnabled();
		
		boolean cacheUpdate = false;
		if (this.activity.audioService != null) {
			AudioItem item;
			// audioPlaying compares the service's playlist with this one, and only then is the
			// service's current item used for matching. For example, with another playlist
			// playing, no entry here matches, and every PLAYING or STREAMING entry drops to
			// STOPPED.
			boolean audioPlaying = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
			if (audioPlaying) {
				item = this.activity.audioService.getCurrentItem();
			}
			else {
				item = AudioItem.empty();
			}
			
			final int playlistSize = this.activity.playlist.size();
			// The loop ends early once cancel is requested; AsyncTask then delivers onCancelled,
			// not onPostExecute, so partial changes stay in the cache service without a redraw.
			for (int index = 0; (index < playlistSize) && !isCancelled(); index++) {
				AudioItem audioItem = this.activity.playlist.getItem(index);
				if (audioItem != null) {
					String audioId = audioItem.getUri();
					boolean currentTrack = AudioItem.isSameItem(audioItem, item);
					if (this.activity.audioCacheService.contains(audioId)) {
						CacheItem cacheItem = this.activity.audioCacheService.getItem(audioId);
						if (cacheItem.isFlagged()) {
							// With caching off the track counts as not in use and isCached is never
							// called, so the flag is cleared.
							boolean inUse = enableCache&&this.activity.isCached(audioId);
							if (!inUse) {
								this.activity.audioCacheService.setFlag(audioId, false);
								cacheUpdate = true;
							}
						}
						
						CacheState status = cacheItem.getState();
						// With offline mode on, QUEUED tracks that are cacheable and not live streams
						// are queued for download. Otherwise a PLAYING or STREAMING status on a
						// track that is not current becomes STOPPED.
						if ((!enableOffline)||(status != CacheState.QUEUED)) {
							if ((status == CacheState.PLAYING)||(status == CacheState.STREAMING)) {
								if (!audioPlaying||!currentTrack) {
									this.activity.audioCacheService.setState(audioId, CacheState.STOPPED);
									cacheUpdate = true;
								}
							}
						}
						else {
							if (audioItem.isCacheable()&&!audioItem.getTrackType().isLiveStream()) {
								this.activity.audioCacheService.downloadAudio(audioItem.getUri(), false, false);
							}
						}
					}
					
					// The current track's state is taken from the service after the checks above,
					// so it wins over the STOPPED reset: STREAMING or PLAYING while playing,
					// PAUSED when paused, otherwise unchanged.
					if (audioPlaying&&currentTrack) {
						if (this.activity.audioService.isPlaying()) {
							if (this.activity.audioService.isStreaming()) {
								this.activity.audioCacheService.setState(audioId, CacheState.STREAMING);
								cacheUpdate = true;
							}
							else {
								this.activity.audioCacheService.setState(audioId, CacheState.PLAYING);
								cacheUpdate = true;
							}
						}
						else {
							if (this.activity.audioService.isPaused()) {
								this.activity.audioCacheService.setState(audioId, CacheState.PAUSED);
								cacheUpdate = true;
							}
						}
					}
				}
			}
		}
		else {
			// With no audio service bound, only flags are checked, and no state is changed or
			// download queued.
			final int playlistSize = this.activity.playlist.size();
			for (int index = 0; (index < playlistSize) && !isCancelled(); index++) {
				AudioItem audioItem = this.activity.playlist.getItem(index);
				if (audioItem != null) {
					String audioId = audioItem.getUri();
					if (this.activity.audioCacheService.contains(audioId)) {
						if (this.activity.audioCacheService.getItem(audioId).isFlagged()) {
							boolean inUse = enableCache&&this.activity.isCached(audioId);
							if (!inUse) {
								this.activity.audioCacheService.setFlag(audioId, false);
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
        // Only a pass that changed a flag or state triggers notifyDataSetChanged; the adapter can
        // be null, so it is checked first.
        if (cacheUpdate) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
