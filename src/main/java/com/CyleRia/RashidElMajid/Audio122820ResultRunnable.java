/*
 * Removes dialog 3, has the host apply the stored metadata to the item, resets the track-info
 * scroll position, sets showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.RashidElMajid;

final class Audio122820ResultRunnable implements Runnable
{

	final Audio122820 host;
	final StreamMetadata result;
	final AudioItem item;

	Audio122820ResultRunnable( Audio122820 audio , AudioItem audioItem , StreamMetadata metadata )
	{
		super( );
		host = audio;
		item = audioItem;
		result = metadata;
	}
	
	@Override
	public final void run( )
	{
		host.removeDialog( 3 );
		host.applyTrackInfo( item , result );
		host.trackInfoScrollY = 0;
		host.showingTrackInfo = true;
		host.showDialog( 2 );
	}
}
