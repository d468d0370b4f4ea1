/*
 * Runnable posted to show track info built from the item alone, with no stream or file metadata.
 * It clears the host's pending request, blanks every field the item cannot supply and opens dialog
 * 2.
 */
package com.CyleRia.RashidElMajid;

final class Audio122818TrackInfoRunnable implements Runnable
{

	final Audio122818 host;
	final AudioItem item;

	Audio122818TrackInfoRunnable( Audio122818 system , AudioItem audioItem )
	{
		super( );
		host = system;
		item = audioItem;
	}
	
	@Override
	public final void run( )
	{
		// Shows dialog 2 with only the item's title and description. The pending fetch is cleared
		// before the fields are filled.
		host.removeDialog( 3 );
		host.pendingTask = null;
		host.pendingItem = null;
		
		host.infoTitle = item.getTitle( );
		host.infoArtist = "";
		host.infoAlbum = "";
		host.infoYear = "";
		host.infoShoutcast = "";
		host.infoDescription = item.getDescription( );
		
		// Reset so the new dialog starts at the top instead of reusing an older scroll offset.
		host.trackInfoScrollY = 0;
		host.showingTrackInfo = true;
		host.showDialog( 2 );
	}
};
