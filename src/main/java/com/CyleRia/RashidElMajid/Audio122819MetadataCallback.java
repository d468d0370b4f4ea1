package com.CyleRia.RashidElMajid;

final class Audio122819MetadataCallback implements TrackInfoListener
{

	final Audio122819 host;
	final AudioItem item;

	Audio122819MetadataCallback( Audio122819 system , AudioItem audioItem )
	{
		super( );
		host = system;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded( TrackInfo trackInfo )
	{
		// Dialog 3 is removed before dialog 2 is shown with the new details.
		host.removeDialog( 3 );
		host.clearTrackInfo( );

		host.infoTitle = item.getTitle( );

		// A null trackInfo leaves artist, album and year empty rather than null; title and art
		// always come from the item.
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
		host.infoShoutcast = "";
		host.infoArt = item.getImageUrl();
		host.refreshTrackInfo( );

		host.showingTrackInfo = true;
		host.prepareTrackInfo( );
		host.showDialog( 2 );
	}

}
