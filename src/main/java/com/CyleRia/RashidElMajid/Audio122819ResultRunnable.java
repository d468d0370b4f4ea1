/*
 * Removes dialog 3, applies the StreamMetadata result for the given AudioItem to the host's track
 * info, then shows dialog 2 with the scroll offset reset to 0 and showingTrackInfo raised.
 */
package com.CyleRia.RashidElMajid;

final class Audio122819ResultRunnable implements Runnable
{

	final Audio122819 host;
	final StreamMetadata result;
	final AudioItem item;

	Audio122819ResultRunnable( Audio122819 audio , AudioItem audioItem , StreamMetadata metadata )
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
