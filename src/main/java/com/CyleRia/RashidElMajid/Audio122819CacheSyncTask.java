/*
 * Walks the host's playlist on a background thread and brings each item's cache entry in line with
 * playback. It clears flags, stops PLAYING or STREAMING entries that are no longer current,
 * downloads QUEUED non-live cacheable items when auto-download is on, and marks the current item
 * as playing, streaming or paused. The returned Boolean tells onPostExecute whether anything
 * changed, and only then is the list adapter told to redraw. Nothing in this class sets host, so
 * it must be assigned before the task executes.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio122819CacheSyncTask extends AsyncTask
{

	Audio122819 host;

	@Override
	protected final Object doInBackground( Object ... nothing )
	{
		// Set whenever a flag or state is written, and returned as the task's result.
		boolean flagsNeedUpdating = false;
		if ( host.listPlaylist != null && host.cacheService != null )
		{
			boolean forceKeep = CacheSettings.isCacheEnabled();
			boolean download = CacheSettings.isAutoDownloadEnabled();

			boolean playingThis;
			AudioItem playingItem;

			if ( host.audioService != null )
			{
				// playingThis is true only when the service holds this screen's playlist, so items
				// are compared with the service's current item only in that case.
				playingThis = host.listPlaylist.isSamePlaylist( host.audioService.getPlaylist() ) ;
				
				if ( playingThis )
				{
					playingItem = host.audioService.getCurrentItem();
				}
				else
				{
					playingItem = AudioItem.empty();
				}
				
				final int itemCount = host.listPlaylist.size( );
				// Cancellation is checked before each item, so a cancelled task stops partway and
				// keeps any changes it has already made.
				for ( int i = 0 ; i < itemCount && isCancelled( ) == false ; i++ )
				{
					final AudioItem audioItem = host.listPlaylist.getItem( i );
					if ( audioItem != null )
					{
						String url = audioItem.getUri( );
						boolean playing = AudioItem.isSameItem( audioItem , playingItem );

						if ( host.cacheService.contains( url ) )
						{
							CacheItem cacheItem = host.cacheService.getItem( url );
							// A flag is cleared unless forceKeep is on and the url's cached file still exists.
							if ( cacheItem.isFlagged( ) && !( forceKeep && host.isCached( url ) ) )
							{
								host.cacheService.setFlag( url , false );
								flagsNeedUpdating = true;
							}

							CacheState state = cacheItem.getState( );
							// Unless auto-download is on and the entry is QUEUED, the only
							// possible change here is stopping a PLAYING or STREAMING entry that
							// is not the current item. For example, with download off, a QUEUED
							// entry takes this branch and keeps its state.
							if ( !download || state != CacheState.QUEUED )
							{
								if ( state == CacheState.PLAYING
										|| state == CacheState.STREAMING )
								{
									if ( !playingThis || !playing )
									{
										host.cacheService.setState( url , CacheState.STOPPED );
										flagsNeedUpdating = true;
									}
								}
							}
							else
							{
								// The download is requested only for cacheable items that are not
								// live streams, and the entry's state is left unchanged here.
								if ( audioItem.isCacheable( ) )
								{
									StreamType cacheInfo = audioItem.getTrackType( );
									if ( !cacheInfo.isLiveStream( ) )
									{
										host.cacheService.downloadAudio( audioItem.getUri( ) , false , false );
									}
								}
							}
						}

						// Runs whether or not the url has a cache entry. Streaming takes
						// precedence over playing, and a service that is neither playing nor
						// paused leaves the state as it is.
						if ( playingThis && playing )
						{
							if ( host.audioService.isPlaying( ) )
							{
								if ( host.audioService.isStreaming( ) )
								{
									host.cacheService.setState( url ,
											CacheState.STREAMING );
									flagsNeedUpdating = true;
								}
								else
								{
									host.cacheService.setState( url ,
											CacheState.PLAYING );
									flagsNeedUpdating = true;
								}
							}
							else if ( host.audioService.isPaused( ) )
							{
								host.cacheService.setState( url ,
										CacheState.PAUSED );
								flagsNeedUpdating = true;
							}
						}
					}
				}
			}
			else
			{
				// Audio service not bound: only the cache flags can be cleared.
				final int itemCount = host.listPlaylist.size( );
				for ( int i = 0 ; i < itemCount && isCancelled( ) == false ; i++ )
				{
					final AudioItem audioItem = host.listPlaylist.getItem( i );
					if ( audioItem != null )
					{
						String url = audioItem.getUri( );

						if ( host.cacheService.contains( url ) )
						{
							CacheItem cacheItem = host.cacheService.getItem( url );
							if ( cacheItem.isFlagged( ) && !( forceKeep && host.isCached( url ) ) )
							{
								host.cacheService.setFlag( url , false );
								flagsNeedUpdating = true;
							}
						}
					}
				}
			}
		}
		// Also false when the playlist or the cache service is null.
		Boolean result = new Boolean( flagsNeedUpdating );
		return result;
	}

	@Override
	protected final void onCancelled( )
	{
	}

	@Override
	protected final void onPostExecute( Object result )
	{

		Boolean update = (Boolean)result;
		// A cancelled task, or one that changed nothing, skips the redraw.
		if ( isCancelled( ) || !(update) )
		{
			return;
		}
		
		BaseAdapter adapter = (BaseAdapter) host.getListAdapter( );
		if ( adapter != null )
		{
			adapter.notifyDataSetChanged( );
		}
	}

}
