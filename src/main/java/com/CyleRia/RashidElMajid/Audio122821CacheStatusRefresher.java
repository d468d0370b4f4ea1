/*
 * Refreshes per-item cache status for the activity's playlist in the background, then redraws the
 * list if anything changed. doInBackground walks the playlist, clears stale flags, re-requests
 * queued downloads and aligns PLAYING, STREAMING and PAUSED states with the player. It returns a
 * Boolean that onPostExecute reads to decide whether to call notifyDataSetChanged. All state is
 * shared through fields of activity.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and player off the UI thread. activity must be
 * assigned before execute(), because it is dereferenced without a check.
 */
final class Audio122821CacheStatusRefresher extends AsyncTask
{
	/**
	 * Read on the worker thread in doInBackground and on the UI thread in onPostExecute.
	 */
	Audio122821 activity;
	
	protected final void onPostExecute(Object param)
	{
		// The unboxing relies on doInBackground, which always returns a non-null Boolean.
		Boolean res = (Boolean) param;
		
		// A cancelled run skips the list refresh even if entries already changed.
		if (!isCancelled())
		{
			if (res)
			{
				// The cast assumes a BaseAdapter; a null adapter just skips the refresh.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	protected final Object doInBackground(Object[] params)
	{
		// Set only when a flag or state is written; a re-requested download leaves it unchanged.
		boolean changedAny = false;
		
		// Without a playlist or an audioCacheService, nothing is touched and false is returned.
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			// Both settings are read once per run, so a change made during the loop takes effect
			// on the next run.
			boolean cachingEnabled = CacheSettings.isCacheEnabled();
			boolean enableKeepCaching = CacheSettings.isAutoDownloadEnabled();
			
			if (activity.audioService != null)
			{
				Playlist playing = activity.audioService.getPlaylist();
				
				// matches gates the state logic below: when another playlist is playing, every
				// PLAYING or STREAMING entry is reset and no entry is marked current.
				boolean matches = activity.playlist.isSamePlaylist(playing);
				
				AudioItem current;
				
				if (matches)
				{
					current = activity.audioService.getCurrentItem();
				} else
				{
					// When a different playlist is playing, no item counts as current.
					current = AudioItem.empty();
				}
				
				// The size is taken once before the loop, and null items at any index are skipped.
				int count = activity.playlist.size();
				
				for (int i = 0; i < count; ++i)
				{
					// Checked for each item, so a cancel stops mid-list. Earlier updates stay
					// applied.
					if (isCancelled())
					{
						break;
					}
					
					AudioItem item = activity.playlist.getItem(i);
					
					if (item != null)
					{
						String path = item.getUri();
						// Compared against the empty item when the playlists differ, so no entry
						// counts as current then.
						boolean equals = AudioItem.isSameItem(item, current);
						
						if (activity.audioCacheService.contains(path))
						{
							CacheItem cached = activity.audioCacheService.getItem(path);
							
							if (cached.isFlagged())
							{
								// The flag is cleared when caching is off or isCached returns
								// false for the path.
								if (!cachingEnabled || !activity.isCached(path))
								{
									activity.audioCacheService.setFlag(path, false);
									
									changedAny = true;
								}
							}
							
							CacheState cachedState = cached.getState();
							
							if (enableKeepCaching && cachedState == CacheState.QUEUED)
							{
								// Re-requests only cacheable tracks that are not live streams. This
								// does not count as a change.
								if (item.isCacheable() && !item.getTrackType().isLiveStream())
								{
									activity.audioCacheService.downloadAudio(item.getUri(), false, false);
								}
							} else if (cachedState == CacheState.PLAYING || cachedState == CacheState.STREAMING)
							{
								// Entries left PLAYING or STREAMING that are not the current item
								// are reset to STOPPED.
								if (!matches || !equals)
								{
									activity.audioCacheService.setState(path, CacheState.STOPPED);
									
									changedAny = true;
								}
							}
						}
						
						// Runs after that reset, so the current item ends as STREAMING, PLAYING or
						// PAUSED. In any other player state it is left unchanged.
						if (matches && equals)
						{
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setState(path, CacheState.STREAMING);
									
									changedAny = true;
								} else
								{
									activity.audioCacheService.setState(path, CacheState.PLAYING);
									
									changedAny = true;
								}
							} else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setState(path, CacheState.PAUSED);
								
								changedAny = true;
							}
						}
					}
				}
			} else
			{
				// Without a player, only flags are reconciled and states are left alone.
				int count = activity.playlist.size();
				
				for (int i = 0; i < count; ++i)
				{
					if (isCancelled())
					{
						break;
					}
					
					AudioItem item = activity.playlist.getItem(i);
					
					if (item != null)
					{
						String path = item.getUri();
						
						if (activity.audioCacheService.contains(path))
						{
							CacheItem cached = activity.audioCacheService.getItem(path);
							
							if (cached.isFlagged())
							{
								if (!cachingEnabled || !activity.isCached(path))
								{
									activity.audioCacheService.setFlag(path, false);
									
									changedAny = true;
								}
							}
						}
					}
				}
			}
		}
		
		// Boxed because the task is raw-typed; onPostExecute casts the result back to Boolean.
		return new Boolean(changedAny);
	}
	
	/**
	 * Nothing is undone on cancel; flags and states that doInBackground already wrote stay in
	 * place.
	 */
	protected final void onCancelled()
	{
		
	}
}
