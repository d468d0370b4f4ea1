/*
 * Finishes a track info lookup for one captured item. It closes dialog 3, clears the pending task
 * and item, and fills the host's info fields from the item and the optional TrackInfo. It then
 * opens dialog 2 scrolled to the top.
 */
package com.CyleRia.RashidElMajid;

final class Audio122818MetadataCallback implements TrackInfoListener
{

	final Audio122818 host;
	final AudioItem item;

	Audio122818MetadataCallback( Audio122818 system , AudioItem audioItem )
	{
		super( );
		host = system;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo( TrackInfo trackInfo )
	{
		// Dialog 3 is removed before dialog 2 is shown with the new details.
		host.removeDialog( 3 );
		host.pendingTask = null;

		host.infoTitle = item.getTitle( );

		// A null trackInfo leaves artist, album and year empty rather than null; title and
		// description always come from the item.
		if ( trackInfo != null )
		{
			host.infoArtist = trackInfo.getArtist( );
			host.infoAlbum = trackInfo.getAlbum( );
			host.infoYear = trackInfo.getYear( );
		}
		else
		{
			host.infoArtist = "";
			host.infoAlbum = "";
			host.infoYear = "";
		}
		// infoShoutcast is always cleared on this path, which never fills it.
		host.infoShoutcast = "";
		host.infoDescription = item.getDescription();
		// Resetting the offset makes the scroll runnable place the new dialog at its top instead
		// of reusing the previous dialog's scroll position.
		host.trackInfoScrollY = 0;

		host.showingTrackInfo = true;
		host.pendingItem = null;
		host.showDialog( 2 );
	}

}
