/*
 * Reconciles, in the background, the cache service's per-track flags and states with the
 * activity's playlist and the playback service, then refreshes the list only if something was
 * written. Each cached track has a stale flag cleared. With a bound service, stale PLAYING or
 * STREAMING states become STOPPED, and queued tracks may be downloaded when autoClean is set. The
 * item the service is playing then gets PLAYING, STREAMING or PAUSED. Without a service, only
 * flags are cleared.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask
{
    /**
     * Must be assigned before execute, since doInBackground dereferences it with no null check.
     */
    Audio122826 activity;
    
    @Override
    protected Object doInBackground(Object[] params) 
    { 
        // Becomes the task's result; it is set only when a flag or state is written, and downloads
        // started below never set it.
        boolean needsUpdate = false;
        boolean autoClean = false;
        boolean cacheEnabled = false;
        
        // With no playlist or no cacheService nothing is checked and the result is false.
        if (activity.playlist != null && activity.cacheService != null)
        {
            cacheEnabled = CacheSettings.isCacheEnabled();
            autoClean = CacheSettings.isAutoDownloadEnabled();
            
            if (activity.audioService != null)
            {
                boolean isOurPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                
                // When the list is not the service's, an empty item stands in for the playing one,
                // and the check below stops PLAYING or STREAMING entries through !isOurPlaylist
                // whatever isPlaying holds.
                AudioItem playingItem = (isOurPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
                
                // isCancelled is rechecked before each track, so a cancel stops the scan between
                // tracks.
                for (int iPlaylist = 0, count = activity.playlist.size(); 
                     iPlaylist < count && !isCancelled(); 
                     iPlaylist++)
                {
                    AudioItem item = activity.playlist.getItem(iPlaylist);
                    if (item == null) continue;
                    
                    String mediaLink = item.getUri(); 
                    
                    boolean isPlaying = AudioItem.isSameItem(item, playingItem);
                    
                    if (activity.cacheService.contains(mediaLink))
                    { 
                       CacheItem cacheItem = activity.cacheService.getItem(mediaLink);
                       
                       if (cacheItem.isFlagged())
                       {
                           // A cached flag is kept only while caching is enabled and the file is
                           // still in the cache.
                           boolean isCurrentTrack = cacheEnabled && activity.isCached(mediaLink);
                           
                           // Example: with caching disabled, cacheEnabled is false, so every
                           // flagged cached item is unflagged and needsUpdate becomes true.
                           if (!isCurrentTrack)
                           {
                               activity.cacheService.setFlag(mediaLink, false); 
                               needsUpdate = true;
                           }
                       }
                       
                       CacheState state = cacheItem.getState();
                       
                       // Under auto-clean, queued cacheable tracks that are not live streams are
                       // downloaded; this alone does not set needsUpdate.
                       if (autoClean && state == CacheState.QUEUED)
                       {
                           if (item.isCacheable())
                           {
                               if (!item.getTrackType().isLiveStream()) 
                               {
                                   activity.cacheService.downloadAudio(item.getUri(), false, false); 
                               }
                           } 
                       }
                       else
                       {
                           if ((state == CacheState.PLAYING || state == CacheState.STREAMING))        
                           {
                               // a track that is no longer playing in the service is marked stopped
                               if (!isOurPlaylist || !isPlaying)
                               {
                                   activity.cacheService.setState(mediaLink, CacheState.STOPPED); 
                                   needsUpdate = true;
                               }
                           }
                       }
                    }
                    
                    // Runs whether or not the track passed the contains check above.
                    if (isOurPlaylist && isPlaying)
                    {
                        // Example: the playing track is being streamed and already has state
                        // STREAMING. The branch above leaves it alone because isPlaying is true,
                        // then this branch writes STREAMING again and sets needsUpdate, so each
                        // run while a track plays ends with a list refresh.
                        if (activity.audioService.isPlaying())
                        {
                            if (activity.audioService.isStreaming())
                            {
                                activity.cacheService.setState(mediaLink, CacheState.STREAMING);
                                needsUpdate = true;
                            }
                            else
                            {
                                activity.cacheService.setState(mediaLink, CacheState.PLAYING);
                                needsUpdate = true;
                            }
                        }
                        else if (activity.audioService.isPaused())
                        {
                            activity.cacheService.setState(mediaLink, CacheState.PAUSED);
                            needsUpdate = true;
                        }
                    }
                }
            }
            else
            {
                // With no bound service, only the flag cleanup is done, with no state changes or
                // downloads.
                for (int iPlaylist = 0, count = activity.playlist.size(); 
                     iPlaylist < count && !isCancelled(); 
                     iPlaylist++)
                {
                    AudioItem item = activity.playlist.getItem(iPlaylist);
                    if (item == null) continue;
                    
                    String mediaLink = item.getUri(); 
                    
                    if (activity.cacheService.contains(mediaLink))
                    { 
                       CacheItem cacheItem = activity.cacheService.getItem(mediaLink);
                       
                       if (cacheItem.isFlagged())
                       {
                           boolean isCurrentTrack = cacheEnabled && activity.isCached(mediaLink);
                           
                           if (!isCurrentTrack)
                           {
                               activity.cacheService.setFlag(mediaLink, false); 
                               needsUpdate = true;
                           }
                       }
                    }
                }
            }
        }
        else
        {
            if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
        }
        
        // Always a non-null Boolean, which onPostExecute unboxes.
        return new Boolean(needsUpdate); 
    }
    
    /**
     * AsyncTask does not call onPostExecute after a cancel, and onPostExecute also checks
     * isCancelled itself.
     */
    @Override
    protected void onCancelled()
    { 
    } 
    
    @Override
    protected void onPostExecute(Object result)
    {
        Boolean b = (Boolean)result;
        
        // Runs on the UI thread, where notifying the adapter redraws the rows with the new cache
        // states.
        if (!isCancelled() && b)
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
