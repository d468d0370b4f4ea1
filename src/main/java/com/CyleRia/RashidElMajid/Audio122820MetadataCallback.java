package com.CyleRia.RashidElMajid;

final class Audio122820MetadataCallback implements TrackInfoListener
{

	final Audio122820 host;
	final AudioItem item;

	Audio122820MetadataCallback( Audio122820 audio , AudioItem audioItem )
	{
		super( );
		host = audio;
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
